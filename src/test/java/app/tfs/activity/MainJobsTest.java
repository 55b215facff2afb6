package app.tfs.activity;

import static app.tfs.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import androidx.media3.common.MediaItem;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;
import app.tfs.MyApp;
import app.tfs.R;
import app.tfs.db.DbMain;
import app.tfs.fragment.FragmentCollection;
import app.tfs.fragment.FragmentCollectionList;
import app.tfs.fragment.FragmentOffline;
import app.tfs.fragment.LibraryFragment;
import app.tfs.fragment.MusicDashboardFragment;
import app.tfs.model.TfsStreamLog;
import app.tfs.model.TfsTile;
import app.tfs.ui.HostFragment;
import app.tfs.ui.SoloSettingsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import query.QueryBuilder;

/** Jobs of the main screen (jobs.md M*, D*, DP*), each run from the launcher with the stub server's seed users. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    @After
    public void online() {
        setOnline(true);
    }

    private static ViewPager pager(ActivityMain main) {
        return main.findViewById(R.id.viewPager);
    }

    private static HostFragment page(ActivityMain main) {
        return (HostFragment) main.getCurrentFragment();
    }

    private static ActivityMain mainWithDashboard() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        waitFor("music dashboard", 5000, () -> page(main).getHostedFragment() instanceof MusicDashboardFragment);
        waitFor("dashboard tiles", 10000, () -> withText(main.findViewById(R.id.viewPager), "Night Lights") != null);
        return main;
    }

    /** Clicks the view or the nearest parent that takes clicks, as a tap on it would. */
    private static void tap(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        click(v);
    }

    private static String playing() {
        MediaItem item = mediaService().getSession().getPlayer().getCurrentMediaItem();
        return item == null ? null : item.mediaId;
    }

    /** M1: the tabs follow the profile's allowed content, the bottom navigation switches pages, and a changed profile rebuilds them. */
    @Test
    public void m1TabsFollowTheProfile() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        BottomNavigationView nav = main.getBottomNavigation();
        Menu menu = nav.getMenu();
        assertEquals(3, menu.size());
        assertNull(menu.findItem(R.id.navigation_video));
        waitFor("music dashboard", 5000, () -> page(main).getHostedFragment() instanceof MusicDashboardFragment);

        nav.setSelectedItemId(R.id.navigation_library);
        idle(300);
        assertEquals(2, pager(main).getCurrentItem());
        assertTrue(page(main).getHostedFragment() instanceof LibraryFragment);
        assertTrue(menu.findItem(R.id.navigation_library).isChecked());

        server().setAllowed(11, "video", true);
        try {
            nav.setSelectedItemId(R.id.navigation_podcasts);
            idle(300);
            waitFor("video tab", 5000, () -> nav.getMenu().findItem(R.id.navigation_video) != null);
            assertEquals(4, nav.getMenu().size());
        } finally {
            server().setAllowed(11, "video", false);
        }
    }

    /** M2: back closes the overlay first, then pops the tab's own stack, then returns to the first tab. */
    @Test
    public void m2BackOrder() {
        ActivityMain main = mainWithDashboard();
        tap(withText(main.findViewById(R.id.viewPager), "Night Lights"));
        waitFor("album page", 5000, () -> page(main).getHostedFragment() instanceof FragmentCollection);
        main.getBottomNavigation().setSelectedItemId(R.id.navigation_library);
        idle(300);
        click(page(main).getHostedFragment().getView().findViewById(R.id.profileImage));
        assertNotNull(fragment(main, SoloSettingsFragment.class));

        back(main);
        assertNull(fragment(main, SoloSettingsFragment.class));
        assertEquals(2, pager(main).getCurrentItem());
        back(main);
        assertEquals(0, pager(main).getCurrentItem());
        assertTrue(page(main).getHostedFragment() instanceof FragmentCollection);
        back(main);
        assertTrue(page(main).getHostedFragment() instanceof MusicDashboardFragment);
        assertFalse(main.isFinishing());
    }

    /** M3 + M4: offline, an online-only tab shows the offline view; its button goes to the library tab (page 2 here). */
    @Test
    public void m3m4OfflineTabLeadsToLibrary() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        View host = page(main).getView();
        assertEquals(View.VISIBLE, host.findViewById(R.id.onlineContent).getVisibility());
        setOnline(false);
        assertEquals(View.GONE, host.findViewById(R.id.onlineContent).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.offlineView).getVisibility());
        FragmentOffline offline = fragment(main, FragmentOffline.class);
        click(offline.getView().findViewById(R.id.primaryButton));
        idle(300);
        assertEquals(2, pager(main).getCurrentItem());
        assertTrue(page(main).getHostedFragment() instanceof LibraryFragment);
        setOnline(true);
        assertEquals(View.VISIBLE, host.findViewById(R.id.onlineContent).getVisibility());
    }

    /** M6: the profile image opens settings over the tabs. */
    @Test
    public void m6ProfileImageOpensSettings() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        main.getBottomNavigation().setSelectedItemId(R.id.navigation_library);
        idle(300);
        click(page(main).getHostedFragment().getView().findViewById(R.id.profileImage));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerViewOverlay) instanceof SoloSettingsFragment);
    }

    /** M7: once the offline days are used up, the main screen gives way to ActivityOfflineTooLong. */
    @Test
    public void m7OfflineTooLongLocksOut() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        setOnline(false);
        MyApp.getInstance(main).getAppState().lastKnownTime.set(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idle(100);
        assertTrue(main.isFinishing());
        assertEquals(ActivityOfflineTooLong.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** M7: on reconnecting, the stream logs stored while offline are uploaded and removed. */
    @Test
    public void m7ReconnectUploadsStoredLogs() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        setOnline(false);
        TfsStreamLog log = new TfsStreamLog();
        log.content_id = 1001L;
        log.content_type = "music";
        log.seconds = 30L;
        log.current = 30L;
        log.device_id = MyApp.getInstance(main).getAppState().deviceId.get();
        log.streamed_at = "2024-01-01 10:00:00";
        DbMain.TableName.stream_logs.getInfo().insert(main, log);
        setOnline(true);
        waitFor("logs uploaded", 10000, () -> DbMain.TableName.stream_logs.getInfo().query(TfsStreamLog.class, main, new QueryBuilder()).isEmpty());
        List<String> received = server().streamLogs(11);
        assertTrue(received.toString(), received.stream().anyMatch(l -> l.startsWith("content=1001 seconds=30 current=30 device=" + log.device_id + " ")));
    }

    /** D1: the music and podcast dashboards load their own sections from the server. */
    @Test
    public void d1DashboardsLoadPerContentType() {
        ActivityMain main = mainWithDashboard();
        List<String> music = texts(main.findViewById(R.id.viewPager));
        assertTrue(music.toString(), music.contains(main.getString(R.string.new_releases_featured)));
        assertFalse(music.contains("Small Wonders"));
        main.getBottomNavigation().setSelectedItemId(R.id.navigation_podcasts);
        List<String> podcastTitles = java.util.Arrays.asList("Small Wonders", "Old Maps", "Harbor Tales", "Science", "History", "Dr. Lee Park", "Ana Ruiz", "Weekend Listening", "Why Ants Never Get Lost");
        waitFor("podcast tiles", 10000, () -> texts(page(main).getView()).stream().anyMatch(podcastTitles::contains));
        assertNull(withText(page(main).getView(), "Night Lights"));
    }

    /** D2: a tapped album tile opens the album's page in the tab. */
    @Test
    public void d2TileOpensItsPage() {
        ActivityMain main = mainWithDashboard();
        tap(withText(main.findViewById(R.id.viewPager), "Night Lights"));
        waitFor("album page", 5000, () -> page(main).getHostedFragment() instanceof FragmentCollection);
        assertTrue(page(main).getHostedFragment().getArguments().toString().contains("301"));
    }

    /** D3: "see all" of new releases opens the collection list sorted by release. */
    @Test
    public void d3SeeAllOpensTheSortedList() {
        ActivityMain main = mainWithDashboard();
        View title = withText(main.findViewById(R.id.viewPager), main.getString(R.string.new_releases_featured));
        click(((View) title.getParent()).findViewById(R.id.moreButton));
        waitFor("list", 5000, () -> page(main).getHostedFragment() instanceof FragmentCollectionList);
        assertTrue(page(main).getHostedFragment().getArguments().toString().contains("release"));
    }

    /** DP1: a link to a podcast show opens the podcast tab with the show's page. */
    @Test
    public void dp1LinkOpensPage() {
        loginToMain("solo@example.com", "listen123");
        ActivityMain main = start(ActivityMain.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://media.example/app/podcast/collection/311"))).get();
        waitFor("show page", 5000, () -> page(main).getHostedFragment() instanceof FragmentCollection);
        assertEquals(1, pager(main).getCurrentItem());
    }

    /** DP1: a link to a song plays it. */
    @Test
    public void dp1LinkToContentPlaysIt() {
        loginToMain("solo@example.com", "listen123");
        ActivityMain main = start(ActivityMain.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://media.example/app/music/content/1002"))).get();
        waitFor("playing", 10000, () -> playing() != null && playing().contains("1002"));
    }

    /** DP2: a dashboard banner opens the page its link names. */
    @Test
    public void dp2BannerOpensItsLink() {
        ActivityMain main = mainWithDashboard();
        RecyclerView list = page(main).getHostedFragment().getView().findViewById(R.id.recyclerView);
        RecyclerView banners = null;
        for (int i = 0; i < list.getChildCount() && banners == null; i++) {
            View inner = list.getChildAt(i).findViewById(R.id.recyclerView);
            if (inner instanceof RecyclerView && ((RecyclerView) inner).getChildCount() > 0) {
                banners = (RecyclerView) inner;
            }
        }
        tap(banners.getChildAt(0));
        waitFor("album page", 5000, () -> page(main).getHostedFragment() instanceof FragmentCollection);
        assertTrue(page(main).getHostedFragment().getArguments().toString().contains("301"));
    }

    /** DP1: with only the video and library tabs, a video link opens its page on the video tab, the first page. */
    @Test
    public void dp1VideoLinkWithOnlyTheVideoTab() {
        server().setAllowed(11, "music", false);
        server().setAllowed(11, "podcast", false);
        server().setAllowed(11, "video", true);
        try {
            loginToMain("solo@example.com", "listen123");
            ActivityMain main = start(ActivityMain.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://media.example/app/video/collection/321"))).get();
            waitFor("video page", 5000, () -> page(main).getHostedFragment() instanceof FragmentCollection);
            assertEquals(0, pager(main).getCurrentItem());
        } finally {
            server().setAllowed(11, "music", true);
            server().setAllowed(11, "podcast", true);
            server().setAllowed(11, "video", false);
        }
    }

    /** DP1: a link whose id is not a number is passed over; the main screen stays as it was. */
    @Test
    public void dp1LinkWithoutANumberIsPassedOver() {
        loginToMain("solo@example.com", "listen123");
        ActivityMain main = start(ActivityMain.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://media.example/app/podcast/collection/small-wonders"))).get();
        idle(300);
        assertEquals(0, pager(main).getCurrentItem());
        assertTrue(page(main).getHostedFragment() instanceof MusicDashboardFragment);
    }

    /** DP1: a page link that comes after the screen resumed but before its tabs were first laid out is passed over, without a crash. */
    @Test
    public void dp1LinkBeforeTheTabIsShown() {
        loginToMain("solo@example.com", "listen123");
        ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class, new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class))
                .create().start().postCreate(null).resume();
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://media.example/app/music/collection/301")));
        c.visible();
        idle(300);
        assertTrue(page(c.get()).getHostedFragment() instanceof MusicDashboardFragment);
    }

    /** A closed screen no longer listens for the home broadcast. */
    @Test
    public void closedScreenStopsListeningForHome() {
        loginToMain("solo@example.com", "listen123");
        ActivityController<ActivityMain> c = start(ActivityMain.class, null);
        Intent home = new Intent("tfs.broadcast.home");
        int listening = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(home).size();
        c.pause().stop().destroy();
        assertEquals(listening - 1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(home).size());
    }

    /** A playlist whose contents came as an empty list is loaded, then played. */
    @Test
    public void playlistWithEmptyContentsIsLoadedAndPlayed() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        TfsTile playlist = new TfsTile("music", "playlist", 501L);
        playlist.contents = new java.util.ArrayList<>();
        main.playTileContents(playlist, true, false, false, false, 0, false);
        waitFor("playing", 10000, () -> playing() != null && playing().contains("1006"));
    }
}
