/*
 * Base for screens with a toolbar: it sets the title and back action, binds the profile button to
 * open settings, and opens web pages through SearchFragment. It also refreshes the app's data
 * manager on every resume and hides the keyboard on every start. Subclasses that want the
 * keyboard, like EnterPinFragment, show it after calling super.onStart. Host-specific actions run
 * only when the activity is a SessionActivity and are skipped otherwise.
 */
package app.tfs.ui;

import navigation.NavigableFragment;

import util.AppSettingsProvider;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import app.tfs.AppResources.Drawable;
import app.tfs.AppResources.Id;
import app.tfs.AppResources.Style;
import app.tfs.MyApp;
import app.tfs.activity.SessionActivity;
import app.tfs.model.TfsPhoto;
import app.tfs.model.TfsProfile;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.MaterialToolbar;

import config.AppFlags;

import app.tfs.menu.NetworkUtils.NetworkState;

public abstract class ToolbarBaseFragment extends NavigableFragment {
    public ToolbarBaseFragment() {
    }

    private void onBackClicked(View v) {
        this.navigateBack();
    }

    private void openSettings(View v) {
        FragmentActivity activity = this.getActivity();
        // Settings open in the overlay container through the SessionActivity host.
        if (activity instanceof SessionActivity) {
            ((SessionActivity) activity).showFragment(Id.fragmentContainerViewOverlay, SoloSettingsFragment.newInstance());
        }
    }

    public MyApp getApp() {
        // requireContext throws IllegalStateException when the fragment is detached, so call this
        // only while attached.
        return MyApp.getInstance(this.requireContext());
    }

    public void setProgressVisible(boolean visible) {
        FragmentActivity activity = this.getActivity();
        if (activity instanceof SessionActivity) {
            ((SessionActivity) activity).setLoading(visible);
        }

    }

    public void setupToolbar(Toolbar toolbar) {
        this.setupToolbar(toolbar, true);
    }

    public void setupToolbar(Toolbar toolbar, boolean showTitle) {
        // Never forces the back button; it is wired only when canNavigateBack returns true.
        this.configureToolbar(toolbar, showTitle, false);
    }

    /**
     * A null toolbar is ignored. With showTitle, the title comes from getTitle and is centred for
     * Material toolbars under MINIMAL_UI. When back is possible or forced, only the click listener
     * is set, not the icon; otherwise the navigation icon is removed.
     */
    public void configureToolbar(Toolbar toolbar, boolean showTitle, boolean showBackButtonAlways) {
        if (toolbar == null) {
            return;
        }

        if (showTitle) {
            if (AppFlags.MINIMAL_UI && toolbar instanceof MaterialToolbar) {
                ((MaterialToolbar) toolbar).setTitleCentered(true);
            }

            toolbar.setTitleTextAppearance(toolbar.getContext(), Style.ArimoRegularActionBarTextAppearance);
            toolbar.setTitle(this.getTitle(toolbar.getContext()));
        }

        if (this.canNavigateBack() || showBackButtonAlways) {
            toolbar.setNavigationOnClickListener(this::onBackClicked);
        } else {
            toolbar.setNavigationIcon(null);
        }

    }

    /**
     * Loads the current profile's image into the button, falling back to the default image, and
     * makes the button open settings. The info button is wired only when both it and servicesLink
     * are non-null. The passed fragment is the one that navigates to the web page.
     */
    protected void bindProfileImage(ToolbarBaseFragment fragment, ImageView button, View infoButton, String servicesLink) {
        TfsProfile profile = this.getApp().getAppState().profile.get();
        TfsPhoto profileImage = profile == null ? null : profile.getImage();
        // The local file is used when it is the only copy or when offline
        if (profileImage != null && profileImage.getFile() != null && (profileImage.isOnlyFile() || !NetworkState.INSTANCE.isConnected())) {
            Glide.with(button).load(profileImage.getFile()).fallback(Drawable.default_user_image).into(button);
        } else if (profileImage != null && !TextUtils.isEmpty(profileImage.getSmall())) {
            Glide.with(button).load(profileImage.getSmall()).fallback(Drawable.default_user_image).into(button);
        } else {
            button.setImageResource(Drawable.default_user_image);
        }

        button.setOnClickListener(this::openSettings);
        if (infoButton != null && servicesLink != null) {
            infoButton.setOnClickListener((v) -> {
                openWebPage(fragment, servicesLink, v);
            });
        }

    }

    private static void openWebPage(ToolbarBaseFragment fragment, String url, View v) {
        // The offline flag reflects connectivity at click time, not when the button was bound.
        boolean offlineMode = !NetworkState.INSTANCE.isConnected();
        fragment.navigateTo(SearchFragment.newInstance(url, offlineMode));
    }

    /**
     * The item this screen shows was removed: the screen closes.
     */
    public void onItemRemoved() {
        this.navigateBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume of any toolbar screen asks the app's data manager to refresh.
        this.getApp().getDataManager().refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            AppSettingsProvider.hideKeyboard(activity);
        }

    }
}
