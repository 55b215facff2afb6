/*
 * Drives the app's media library service through a media3 MediaBrowser, standing in for a car head
 * unit. browser() connects one browser to the session token naming AppMediaService and keeps it in
 * a field that the after-test hook releases. done() turns each asynchronous browser call into a
 * blocking result by polling its future, and titles() reads a node's children as title strings.
 * Tests either check the error the root gives before login or log in through the harness first.
 * They then walk the root, tab and drill-down ids, play a track by media id, and compare the
 * layout hints a car controller gets with those a plain browser gets.
 */
package app.tfs.auto;

import static app.tfs.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.session.LibraryResult;
import androidx.media3.session.MediaBrowser;
import androidx.media3.session.MediaLibraryService.LibraryParams;
import androidx.media3.session.MediaSession.ControllerInfo;
import androidx.media3.session.SessionToken;
import app.tfs.MyApp;
import app.tfs.activity.ActivityStartup;
import app.tfs.media.AppMediaService;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Android Auto's part, played by a media3 browser connected to the app's media service. */
@RunWith(RobolectricTestRunner.class)
public class AutoJobsTest {

    /**
     * The current test's only browser; it stays null when a test never calls browser(), which the
     * release hook checks for.
     */
    private MediaBrowser browser;

    /**
     * Runs after each test so the connection to the service does not outlive the test that opened
     * it.
     */
    @After
    public void release() {
        if (browser != null) browser.release();
    }

    /**
     * Calls mediaService() first, then blocks until the browser has connected to the session token
     * for AppMediaService; the connected browser is stored and returned.
     */
    private MediaBrowser browser() {
        mediaService();
        Context c = RuntimeEnvironment.getApplication();
        browser = done(new MediaBrowser.Builder(c, new SessionToken(c, new ComponentName(c, AppMediaService.class))).buildAsync());
        return browser;
    }

    /**
     * Polls isDone for up to 10 seconds, so the get() that follows does not block; a failed or
     * cancelled future becomes an AssertionError carrying its cause, which fails the test without
     * checked exceptions in each caller.
     */
    private static <T> T done(ListenableFuture<T> f) {
        waitFor("the service's answer", 10000, f::isDone);
        try {
            return f.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private List<String> titles(String parentId) {
        // Asks for page 0 with 50 items per page, so only the first 50 children are ever seen; a
        // non-success code fails with the parent id in the message.
        LibraryResult<ImmutableList<MediaItem>> r = done(browser.getChildren(parentId, 0, 50, null));
        assertEquals(parentId + " answered", LibraryResult.RESULT_SUCCESS, r.resultCode);
        List<String> out = new ArrayList<>();
        // String.valueOf turns a missing title into the text "null" instead of throwing.
        for (MediaItem i : r.value) out.add(String.valueOf(i.mediaMetadata.title));
        return out;
    }

    @Test
    public void rootAsksToLogInUntilLoggedInThenOffersHomeAndBrowse() {
        server();
        browser();
        assertEquals("MEDIA_ROOT_ID", done(browser.getLibraryRoot(null)).value.mediaId);
        // The browser is connected before login and reused after it: the same root first answers
        // with an error whose extras hold a PendingIntent under the standard error-resolution key
        // that targets ActivityStartup, then lists Home and Browse.
        LibraryResult<ImmutableList<MediaItem>> out = done(browser.getChildren("MEDIA_ROOT_ID", 0, 20, null));
        assertNotEquals(LibraryResult.RESULT_SUCCESS, out.resultCode);
        PendingIntent login = out.params.extras.getParcelable("android.media.extras.ERROR_RESOLUTION_ACTION_INTENT");
        assertEquals(ActivityStartup.class.getName(), shadowOf(login).getSavedIntent().getComponent().getClassName());

        loginToMain("solo@example.com", "listen123");
        assertEquals(List.of("Home", "Browse"), titles("MEDIA_ROOT_ID"));
    }
    @Test
    public void homeListsPopularMusic() {
        loginToMain("solo@example.com", "listen123");
        browser();
        assertEquals(List.of("Stone Road", "Lantern Light", "City After Rain"), titles("TAB_HOME").subList(0, 3));
    }

    @Test
    public void everyBrowseTabIsFilledFromTheServer() {
        loginToMain("solo@example.com", "listen123");
        browser();
        LibraryResult<ImmutableList<MediaItem>> tabs = done(browser.getChildren("TAB_BROWSE", 0, 50, null));
        // Browse must offer exactly 8 tabs, and the loop requires at least one child under each.
        assertEquals(8, tabs.value.size());
        for (MediaItem tab : tabs.value) {
            assertFalse(tab.mediaMetadata.title + " is empty", titles(tab.mediaId).isEmpty());
        }
        assertTrue(titles("TAB_TRENDING").contains("Stone Road"));
        assertTrue(titles("TAB_ARTISTS").contains("Maya Stone"));
    }

    @Test
    public void drillingIntoArtistCategoryAlbumAndPlaylistAlsoOffline() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        app.tfs.activity.ActivityMain main = loginToMain("solo@example.com", "listen123");
        browser();
        assertEquals(List.of("Night Lights", "Paper Moon"), sorted(titles("artist/201")));
        assertTrue(titles("category/102").contains("Harbor Sessions"));
        assertEquals(List.of("Lantern Light", "City After Rain", "Midnight Ferry"), titles("collection/301"));
        assertEquals(List.of("Stone Road", "Lantern Light", "City After Rain", "Paper Moon"), titles("playlist/501"));
        // After downloading "Night Lights" and going offline, collection/301 must still answer
        // with the same three tracks in the same order.
        app.download.DownloadJobsTest.download(main, "Night Lights");
        setOnline(false);
        assertEquals(List.of("Lantern Light", "City After Rain", "Midnight Ferry"), titles("collection/301"));
        setOnline(true);
    }

    @Test
    public void playingATrackByItsIdStartsItInTheServicePlayer() {
        loginToMain("solo@example.com", "listen123");
        browser();
        // The item carries only a media id and no uri; the test passes only if the service
        // player's current item ends up with a uri containing "content/1004/play".
        browser.setMediaItem(new MediaItem.Builder().setMediaId("content/1004").build());
        browser.prepare();
        Player player = mediaService().getSession().getPlayer();
        waitFor("item in the player", 10000, () -> player.getCurrentMediaItem() != null && player.getPlaybackState() != Player.STATE_IDLE);
        assertTrue(player.getCurrentMediaItem().localConfiguration.uri.toString().contains("content/1004/play"));
    }

    @Test
    public void layoutHintsGoToTheCarControllerOnly() {
        loginToMain("solo@example.com", "listen123");
        AppMediaService service = mediaService();
        // Builds a test-only controller with the car media package name and legacy versions, and
        // calls onGetLibraryRoot on AndroidAutoNavHelper directly instead of going through a
        // browser; it must get browsable hint 2 and playable hint 1, while the phone browser gets
        // no params or none with the browsable key.
        ControllerInfo car = ControllerInfo.createTestOnlyControllerInfo("com.android.car.media", 0, 0,
                ControllerInfo.LEGACY_CONTROLLER_VERSION, ControllerInfo.LEGACY_CONTROLLER_INTERFACE_VERSION, false, android.os.Bundle.EMPTY);
        LibraryParams carParams = done(new AndroidAutoNavHelper().onGetLibraryRoot(service, service.getSession(), car, null)).params;
        assertEquals(2, carParams.extras.getInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT"));
        assertEquals(1, carParams.extras.getInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT"));
        browser();
        LibraryParams phone = done(browser.getLibraryRoot(null)).params;
        assertTrue(phone == null || !phone.extras.containsKey("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT"));
    }

    /**
     * Sorts a copy, so artist children are compared regardless of server order and the caller's
     * list is left as it is.
     */
    private static List<String> sorted(List<String> l) {
        List<String> s = new ArrayList<>(l);
        java.util.Collections.sort(s);
        return s;
    }
}
