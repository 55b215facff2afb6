/*
 * Main tabbed screen: a ViewPager whose pages depend on the signed-in profile, kept in step with a
 * bottom navigation bar, plus back handling and deep-link routing. buildTabList turns the profile
 * into an ordered list of tab ids (0 music, 1 video, 2 podcast, 3 library). The inner adapter,
 * createTab and handleDeepLink all map between a tab id and its pager position through indexOf on
 * that list. setupTabs must run before anything reads tabAdapter; onCreate calls it once, and
 * again whenever a new profile yields a different list. Each setup posts handleInitialIntent,
 * which refreshes the current page and replays the launch intent's link.
 */
package app.tfs.activity;

import navigation.NavigableFragment;
import navigation.TabHost;

import util.ListUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.tfs.AppResources;
import app.tfs.fragment.ArtistFragment;
import app.tfs.fragment.CategoryFragment;
import app.tfs.fragment.FragmentCollection;
import app.tfs.fragment.FragmentNowPlaying;
import app.tfs.fragment.LibraryFragment;
import app.tfs.fragment.MusicDashboardFragment;
import app.tfs.model.TfsProfile;
import app.tfs.model.TfsTile;

import app.tfs.ui.AfterMigrationDialog;
import app.tfs.ui.FragmentPlaylist;
import app.tfs.ui.HostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import config.AppFlags;
import io.reactivex.rxjava3.disposables.Disposable;
import databinding.ActivityMainBinding;
import repository.ProfileRepository;
import observers.SimpleObserver;
import pager.TabPagerBase;

import java.util.ArrayList;
import java.util.List;

public class ActivityMain extends MediaActivityBase implements TabHost.HostActivity {

    private ActivityMainBinding binding;
    /**
     * Replaced wholesale by setupTabs; it is null only before the first setup, which several
     * methods check for.
     */
    private TabPagerAdapter tabAdapter;

    /**
     * One object acts as pager adapter, page-change listener and bottom-bar item listener, so bar
     * and pager stay in step; its tab list is fixed at construction.
     */
    private class TabPagerAdapter extends TabPagerBase implements NavigationBarView.OnItemSelectedListener, ViewPager.OnPageChangeListener, NavigationBarView.OnItemReselectedListener {
        /**
         * Ordered tab ids stored as boxed Integers; the index of an id is its pager position, and
         * library (3) is always the last entry.
         */
        private ArrayList tabs;

        public TabPagerAdapter(FragmentManager fm, TfsProfile profile) {
            super(fm);

            this.tabs = ActivityMain.this.buildTabList(profile);
        }

        private ArrayList getTabs() {

            return tabs;
        }

        @Override
        protected HostFragment createFragment(int position) {

            // The second flag is true for every page except the library tab's position.
            return HostFragment.newInstance(position, position != tabs.indexOf(3));
        }

        @Override
        public int getCount() {

            return this.getTabs().size();
        }

        @Override
        public void onNavigationItemReselected(@NonNull MenuItem item) {

            // Lets the current page handle the repeated tap, then 200 ms later sends the selection
            // callback to its hosted page so it can refresh.
            TabHost tabPage = (TabHost) this.getFragmentAt(binding.viewPager.getCurrentItem());
            if (tabPage != null) {
                tabPage.onReselect();

                binding.bottomNav.postDelayed(
                        () -> refreshFragment(tabPage),
                        200);
            }
        }

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            // Maps the tapped item to its tab id and then to that id's position; -1, from an
            // absent tab or an unknown item, leaves the pager where it is.
            int pageNumber = -1;
            int id = item.getItemId();
            if (id == AppResources.Id.navigation_music) {

                pageNumber = this.tabs.indexOf(0);
            } else if (id == AppResources.Id.navigation_video) {

                pageNumber = this.tabs.indexOf(1);
            } else if (id == AppResources.Id.navigation_podcasts) {

                pageNumber = this.tabs.indexOf(2);
            } else if (id == AppResources.Id.navigation_library) {

                pageNumber = this.tabs.indexOf(3);
            }

            if (pageNumber >= 0) {

                binding.viewPager.setCurrentItem(pageNumber);
            }

            // Returning false stops the bar from checking the item itself; onPageSelected checks
            // it once the pager has moved, so taps and swipes mark the bar the same way.
            return false;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // Reverse mapping from position to tab id to menu item; for example, with tabs [0, 2,
            // 3], position 1 checks the podcasts item.
            if (position == this.tabs.indexOf(0)) {

                binding.bottomNav.getMenu().findItem(AppResources.Id.navigation_music).setChecked(true);
            } else if (position == this.tabs.indexOf(1)) {

                binding.bottomNav.getMenu().findItem(AppResources.Id.navigation_video).setChecked(true);
            } else if (position == this.tabs.indexOf(2)) {

                binding.bottomNav.getMenu().findItem(AppResources.Id.navigation_podcasts).setChecked(true);
            } else if (position == this.tabs.indexOf(3)) {

                binding.bottomNav.getMenu().findItem(AppResources.Id.navigation_library).setChecked(true);
            }

            // A page whose fragment does not exist yet comes back null and gets no callback.
            TabHost tabPage = (TabHost) this.getFragmentAt(binding.viewPager.getCurrentItem());
            if (tabPage != null) {
                tabPage.onPagerSelected();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        private static void refreshFragment(@NonNull TabHost tabPage) {

            // Only hosted fragments that implement TabHost.TabPage receive the callback.
            Fragment fragment = tabPage.getHostedFragment();
            if (fragment instanceof TabHost.TabPage)
                ((TabHost.TabPage) fragment).onPagerSelected();
        }
    }

    // Tab ids: 0 music, 1 video, 2 podcast, 3 library
    private ArrayList buildTabList(TfsProfile profile) {

        // Worked cases: allAccess gives [0, 3]; a profile allowing music and podcast gives [0, 2,
        // 3]; no profile, or no allowed block, gives [0, 1, 2, 3]. Order matters because positions
        // come from it, and music, when present, is always at position 0.
        ArrayList tabs = new ArrayList();

        if (AppFlags.allAccess.booleanValue()) {

            tabs.add(0);
        } else {

            if (profile != null && profile.allowed != null) {

                if (ListUtils.isTrue(profile.allowed.music)) {
                    tabs.add(0);
                }
                if (ListUtils.isTrue(profile.allowed.video)) {
                    tabs.add(1);
                }
                if (ListUtils.isTrue(profile.allowed.podcast)) {
                    tabs.add(2);
                }
            } else /* No profile available - show all */ {

                tabs.add(0);
                tabs.add(1);
                tabs.add(2);
            }
        }

        // Library is appended for every profile, so it is always a tab and always the last page.
        tabs.add(3);

        return tabs;
    }

    @Override
    protected boolean handleBackPressed() {

        // While the splash container holds a fragment, back is never handled here.
        if (this.findContainerFragment(AppResources.Id.fragmentContainerViewSplash) != null) {
            return false;
        }
        boolean ok = false;

        // Back goes to the first taker in this order: overlay, mini player, current tab page, then
        // a jump to the first page.
        NavigableFragment openOverlay = this.findContainerFragment(AppResources.Id.fragmentContainerViewOverlay);
        if (openOverlay != null) {
            // A ready overlay decides for itself; one that is not ready is removed and the press
            // counts as handled.
            if (openOverlay.isReady())

                ok = openOverlay.consumeBack();
            else {
                this.replaceFragment(AppResources.Id.fragmentContainerViewOverlay, null);
                ok = true;
            }
        }

        if (!ok) {
            // The mini player is asked only when no overlay handled the press.
            Fragment miniPlayer = this.getSupportFragmentManager().findFragmentById(AppResources.Id.fragmentContainerNowPlaying);
            if (miniPlayer instanceof FragmentNowPlaying)

                ok = ((FragmentNowPlaying) miniPlayer).handleBackPressed();
        }

        if (!ok) {

            NavigableFragment current = this.getCurrentFragment();
            if (current != null && current.consumeBack()) {

                ok = true;
            }
        }

        // Last resort: from any other page, back returns to position 0 and is handled; on position
        // 0 the result so far is returned.
        if (!ok && this.tabAdapter != null && binding.viewPager.getCurrentItem() != 0) {
            binding.viewPager.setCurrentItem(0, true);

            return true;
        } else {

            return ok;
        }
    }

    private void refreshCurrentFragment() {
        // Re-sends the selection callback to the page inside the current HostFragment; deep links
        // post this after switching tabs.
        NavigableFragment navigableFragment = this.getCurrentFragment();
        if (navigableFragment instanceof HostFragment) {
            Fragment fragment = ((HostFragment) navigableFragment).getHostedFragment();
            if (fragment instanceof TabHost.TabPage)
                ((TabHost.TabPage) fragment).onPagerSelected();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // Links arriving in later intents are routed while the activity is running; intents
        // without data are ignored.
        if (intent != null && intent.getData() != null) {

            this.handleDeepLink(intent.getData());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Tabs are built before the profile subscription, so tabAdapter is already set when the
        // first profile arrives.
        this.setupTabs(false);

        viewModel.loading.observe(this, (Boolean loading) -> applyLoadingState(loading));

        // A missing migration state defaults to not needed, so the dialog shows only when the
        // state is exactly "needed".
        if (getMyApp().getAppState().migrationState.getOrDefault("not_needed").equals("needed")) {

            new AfterMigrationDialog().show(this);
        }

        ProfileRepository.store.observe().subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<TfsProfile>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        ActivityMain.this.addDisposable(d);
                    }

                    @Override
                    public void onNext(TfsProfile newProfile) {

                        // Rebuilds the list for the new profile and compares it element by element
                        // with the current one; setupTabs(true) runs only when they differ, so
                        // repeated emissions of the same profile leave the pager alone.
                        ArrayList newTabs = ActivityMain.this.buildTabList(newProfile);

                        if (tabAdapter == null)
                            return;

                        if (!newTabs.equals(tabAdapter.getTabs())) { // Recreate tabs if profile has changed

                            setupTabs(true);
                        }
                    }
                });
    }

    @Override
    public String getScreenName() {

        return "ActivityMain";
    }

    @Override
    public void updatePlaybackUi() {

        // Does nothing unless the now-playing container holds a FragmentNowPlaying; refreshPlayer
        // uses the same check.
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(AppResources.Id.fragmentContainerNowPlaying);
        if (fragment instanceof FragmentNowPlaying)
            ((FragmentNowPlaying) fragment).observePlaybackUpdates();
    }

    @Override
    public LinearLayout getMiniPlayerContainer() {

        return binding.miniPlayer.container;
    }

    @Override
    public BottomNavigationView getBottomNavigation() {

        return binding.bottomNav;
    }

    @Override
    public Fragment createTab(int position) {

        // Resolves the position back to a tab id through the current list, and a position with no
        // tab gives null; for example, with [1, 3], position 0 builds the video dashboard.
        if (position == this.tabAdapter.getTabs().indexOf(0)) {

            return MusicDashboardFragment.newInstance("music");
        } else if (position == this.tabAdapter.getTabs().indexOf(1)) {

            return MusicDashboardFragment.newInstance("video");
        } else if (position == this.tabAdapter.getTabs().indexOf(2)) {

            return MusicDashboardFragment.newInstance("podcast");
        } else if (position == this.tabAdapter.getTabs().indexOf(3)) {

            return LibraryFragment.create();
        }

        return null;
    }

    @Override
    public void showLibraryTab() {

        // Library is the last page, so this moves to the end with animation unless already there.
        if (this.tabAdapter != null && binding.viewPager.getCurrentItem() != this.tabAdapter.getTabs().indexOf(3)) {

            binding.viewPager.setCurrentItem(this.tabAdapter.getTabs().indexOf(3), true);
        }
    }

    @Override
    public void refreshPlayer() {

        Fragment fragment = this.getSupportFragmentManager().findFragmentById(AppResources.Id.fragmentContainerNowPlaying);
        if (fragment instanceof FragmentNowPlaying)
            ((FragmentNowPlaying) fragment).collapseSheet();
    }

    private void applyLoadingState(Boolean loading) {
        if (ListUtils.isTrue(loading))
            binding.progress.loader.show();
        else
            binding.progress.loader.hide();
    }

    private void handleInitialIntent() {
        // Refreshes the page shown after setup, then routes the Uri of the intent that started the
        // activity; a null Uri is ignored by handleDeepLink.
        NavigableFragment navigableFragment = this.getCurrentFragment();
        if (navigableFragment instanceof HostFragment) {
            Fragment fragment = ((HostFragment) navigableFragment).getHostedFragment();
            if (fragment instanceof TabHost.TabPage)
                ((TabHost.TabPage) fragment).onPagerSelected();
        }

        this.handleDeepLink(getIntent().getData());
    }

    private void handleDeepLink(Uri data) {

        // Only links whose host is media.example and whose first path segment is preview or app
        // are handled; any other link is dropped without notice.
        if (data != null && "media.example".equals(data.getHost())) {

            List<String> segments = data.getPathSegments();
            if (!segments.isEmpty() && (segments.get(0).equals("preview") || segments.get(0).equals("app"))) {

                // Missing segments fall back: type to music, content to null, id to -1. Example:
                // /app/podcast/collection/42 gives type podcast, content collection, id 42.
                String type = "music";

                if (segments.size() > 1)

                    type = segments.get(1);

                String content = null;

                if (segments.size() > 2)

                    content = segments.get(2);

                long id = -1;

                // A non-numeric fourth segment drops the link entirely.
                if (segments.size() > 3)

                    try {
                        id = Long.parseLong(segments.get(3));
                    } catch (NumberFormatException e) {
                        return;
                    }

                // A link for a tab this profile lacks is dropped. Music, when present, is always
                // at position 0, which is why this branch uses 0 directly; any other type keeps
                // the current page.
                if ("music".equals(type)) {
                    if (!this.tabAdapter.getTabs().contains(0)) {
                        return;
                    }
                    if (binding.viewPager.getCurrentItem() != 0) {
                        binding.viewPager.setCurrentItem(0, true);
                    }
                } else if ("podcast".equals(type)) {
                    if (!this.tabAdapter.getTabs().contains(2)) {
                        return;
                    }
                    if (binding.viewPager.getCurrentItem() != this.tabAdapter.getTabs().indexOf(2)) {
                        binding.viewPager.setCurrentItem(this.tabAdapter.getTabs().indexOf(2), true);
                    }
                } else if ("video".equals(type)) {
                    if (!this.tabAdapter.getTabs().contains(1)) {
                        return;
                    }
                    if (binding.viewPager.getCurrentItem() != this.tabAdapter.getTabs().indexOf(1)) {
                        binding.viewPager.setCurrentItem(this.tabAdapter.getTabs().indexOf(1), true);
                    }
                }
                // After 200 ms, the page then shown gets its selection callback so it refreshes
                // after the switch.
                binding.bottomNav.postDelayed(()-> refreshCurrentFragment(),200);

                // Video content is played at once as a one-item list; other content types are
                // opened by id, asynchronously.
                if ("content".equals(content) || "contents".equals(content)) {

                    if ("video".equals(type)) {

                        ArrayList<TfsTile> episodes = new ArrayList<>();
                        TfsTile episode = new TfsTile(type, content, id);
                        episodes.add(episode);
                        this.playMediaList(episodes, true, false, false, false, 0);
                    } else

                        this.openTileByIdAsync(type, id, true);
                } else if (this.getActiveFragment() == null) {

                    // No navigable screen on the current tab yet (or it is not navigable): the
                    // page links below are dropped.
                } else if ("collection".equals(content) || "collections".equals(content)) {

                    // Page links push a screen onto the active navigable fragment, which is the
                    // open overlay if there is one and otherwise the current tab's hosted
                    // fragment; the earlier example opens FragmentCollection for tile (podcast,
                    // collection, 42).
                    this.getActiveFragment().navigateTo(
                            FragmentCollection.newInstance(
                                    new TfsTile(type, content, id),
                                    false, false));
                } else if ("playlist".equals(content) || "playlists".equals(content)) {

                    this.getActiveFragment().navigateTo(
                            FragmentPlaylist.newInstance(
                                    new TfsTile(type, content, id),
                                    false, false));

                } else if ("category".equals(content) || "categories".equals(content)) {

                    this.getActiveFragment().navigateTo(
                            CategoryFragment.newInstance(
                                    new TfsTile(type, content, id)));

                } else if ("artist".equals(content) || "artists".equals(content)) {

                    this.getActiveFragment().navigateTo(
                            ArtistFragment.newInstance(
                                    new TfsTile(type, content, id)));

                }
            }
        }
    }

    private void setupTabs(boolean reInflateMenu) {
        if (tabAdapter != null) {
            // Detaches the old adapter so it stops receiving page changes before its replacement
            // is installed.
            binding.viewPager.removeOnPageChangeListener(tabAdapter);
        }

        // The new tab list is built from the profile currently held in app state.
        this.tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), this.getMyApp().getAppState().profile.get());
        // A limit this large keeps every tab page alive while switching between tabs.
        binding.viewPager.setOffscreenPageLimit(99);
        binding.viewPager.setAdapter(tabAdapter);
        binding.viewPager.addOnPageChangeListener(tabAdapter);

        if (reInflateMenu) {

            // On a rebuild the menu is emptied and re-inflated, so items removed for an earlier
            // profile return before the pruning below.
            while (binding.bottomNav.getMenu().size()>0){

                binding.bottomNav.getMenu().removeItem(binding.bottomNav.getMenu().getItem(0).getItemId());
            }

            binding.bottomNav.inflateMenu(AppResources.Menu.bottom_nav_menu);
        }
        binding.bottomNav.setOnItemSelectedListener(tabAdapter);
        binding.bottomNav.setOnItemReselectedListener(tabAdapter);

        // Items for tabs missing from the list are removed; the library item is never removed,
        // since library is always a tab.
        if (!tabAdapter.getTabs().contains(0))

            binding.bottomNav.getMenu().removeItem(AppResources.Id.navigation_music);

        if (!tabAdapter.getTabs().contains(1))

            binding.bottomNav.getMenu().removeItem(AppResources.Id.navigation_video);

        if (!tabAdapter.getTabs().contains(2))

            binding.bottomNav.getMenu().removeItem(AppResources.Id.navigation_podcasts);

        // Delayed by 200 ms rather than run now, and posted on every setup, including rebuilds
        // after a profile change.
        binding.bottomNav.postDelayed(()-> handleInitialIntent(), 200);
    }

    @Nullable
    @Override
    public NavigableFragment getCurrentFragment() {

        // The fragment at the current pager position, cast to NavigableFragment; null before the
        // first setup or when that page has no fragment yet.
        return (NavigableFragment) (tabAdapter == null ? null : tabAdapter.getFragmentAt(binding.viewPager.getCurrentItem()));
    }

    @Nullable
    @Override
    public NavigableFragment getActiveFragment() {
        // An open overlay takes precedence; otherwise the current tab's hosted fragment is used,
        // but only if it is itself navigable.
        NavigableFragment overlay = findContainerFragment(AppResources.Id.fragmentContainerViewOverlay);
        if (overlay != null)
            return overlay;

        NavigableFragment current = getCurrentFragment();
        if (current instanceof HostFragment) {
            Fragment fragment = ((HostFragment) current).getHostedFragment();
            if (fragment instanceof NavigableFragment)
                return (NavigableFragment) fragment;
        }

        return null;
    }

}
