/*
 * Hosts child fragments in its container view. When built with requireOnline, it swaps between
 * that content and an offline view as connectivity changes. newInstance stores navId and
 * requireOnline in the arguments, and onViewCreated reads only requireOnline. The network
 * subscription is delivered on the main thread and handed to addDisposable.
 */
package app.tfs.ui;

import navigation.ContainerFragment;

import util.ListUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.tfs.AppResources.Id;

import databinding.FragmentHostBinding;

import io.reactivex.rxjava3.disposables.Disposable;

import app.tfs.menu.NetworkUtils.NetworkState;

import observers.SimpleObserver;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class HostFragment extends ContainerFragment {
    private FragmentHostBinding binding;

    @Override
    protected int getContainerId() {
        // Child fragments are placed in this view of the host layout.
        return Id.hostFragmentContainer;
    }

    public static HostFragment newInstance(int navId, boolean requireOnline) {
        return (HostFragment) (new HostFragment()).argsBuilder().putInt("navId", navId).putBoolean("requireOnline", requireOnline).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = FragmentHostBinding.inflate(inflater, container, false);
        return this.binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = this.getArguments();
        // Without arguments, or with requireOnline false, no network observer is set and both
        // views keep their layout visibility.
        if (arguments != null && arguments.getBoolean("requireOnline")) {
            // Switch between the content and the offline view when connectivity changes
            NetworkState.INSTANCE.observe().observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver() {
                // Starts null so the first value always sets both views; after that, the views
                // change only when the online state flips.
                private Boolean lastOnline = null;

                @Override
                public void onSubscribe(Disposable d) {
                    HostFragment.this.addDisposable(d);
                }

                public void onOnlineChanged(Boolean networkAvailable) {
                    boolean online = ListUtils.isTrue(networkAvailable);
                    if (this.lastOnline == null || online != this.lastOnline) {
                        this.lastOnline = online;
                        // Exactly one of the two views is visible: the content when online, the
                        // offline view otherwise.
                        HostFragment.this.binding.onlineContent.setVisibility(online ? View.VISIBLE : View.GONE);
                        HostFragment.this.binding.offlineView.setVisibility(!online ? View.VISIBLE : View.GONE);
                    }

                }

                @Override
                public void onNext(Object value) {
                    // The observer is raw-typed, so each value is cast to Boolean.
                    onOnlineChanged((Boolean) value);
                }
            });
        }

    }
}
