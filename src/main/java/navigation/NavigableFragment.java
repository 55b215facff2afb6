package navigation;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import navigation.args.ArgsBuilder;

/**
 * A screen that navigates: it opens further screens in the container it sits in (the tab's
 * container when hosted by a {@link ContainerFragment}), goes back, reads its arguments and
 * disposes its subscriptions when destroyed.
 */
public abstract class NavigableFragment extends BaseFragment {
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        readArguments(args != null ? args : new Bundle());
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    /** Called from onCreate, before the view exists. Never given null. */
    protected void readArguments(Bundle args) {
    }

    public ArgsBuilder argsBuilder() {
        return new ArgsBuilder(this);
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /** The toolbar title; null for none. */
    @Nullable
    public String getTitle(Context context) {
        return null;
    }

    /**
     * Opens the fragment on top of this one, in the same container and on the back stack. A null
     * fragment closes this screen.
     */
    public void navigateTo(@Nullable Fragment fragment) {
        if (fragment == null) {
            getParentFragmentManager().beginTransaction().remove(this).commit();
            return;
        }
        Fragment parent = getParentFragment();
        if (parent instanceof ContainerFragment) {
            ((ContainerFragment) parent).push(fragment);
            return;
        }
        int containerId = getId();
        FragmentActivity activity = requireActivity();
        if (containerId == 0 && activity instanceof AppActivity) {
            containerId = ((AppActivity) activity).getContainerId();
        }
        getParentFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commit();
    }

    /** Goes back one screen; with nothing to go back to, back goes to the activity. */
    public void navigateBack() {
        if (!consumeBack()) {
            requireActivity().getOnBackPressedDispatcher().onBackPressed();
        }
    }

    public boolean canNavigateBack() {
        return isAdded() && getParentFragmentManager().getBackStackEntryCount() > 0;
    }

    /** Pops the back stack this screen sits on. Returns false when there is nothing to pop. */
    public boolean consumeBack() {
        if (!canNavigateBack()) {
            return false;
        }
        getParentFragmentManager().popBackStack();
        return true;
    }

    /** True once the screen is added and its view exists. */
    public boolean isReady() {
        return isAdded() && getView() != null;
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    /** The screen that owns loads and API calls made for it. */
    public NavigableFragment getOwner() {
        return this;
    }
}
