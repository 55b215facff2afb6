package app.tfs.media;

import static app.tfs.AppHarness.*;
import static app.tfs.media.PlaybackHarness.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.media3.common.MediaMetadata;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.test.platform.app.InstrumentationRegistry;
import app.tfs.MyApp;
import app.tfs.R;
import app.tfs.activity.ActivityMain;
import app.tfs.activity.ActivityStartup;
import app.tfs.activity.ActivityVideoPlayer;
import app.tfs.api.ApiClient;
import app.tfs.api.GsonProvider;
import app.tfs.db.DbMain;
import app.tfs.model.TfsStreamLog;
import app.tfs.model.TfsTile;
import app.tfs.model.TfsTilePosition;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import query.QueryBuilder;
import app.tfs.activity.ActivityVideoPlayer2;
import app.tfs.fragment.FragmentNowPlaying;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Video and stream-log jobs (jobs.md V1, V2, LOG1, PC6, the stream request) with real ExoPlayers playing the stub
 * server's HLS video (its AAC track is decoded; Robolectric has no video decoder). media3's clock follows Robolectric's
 * (instrumentedPackages), so the standalone player's wall-time ticker can be given media time at half speed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackHarness.PacedAudioTrack.class, instrumentedPackages = "androidx.media3.common.util")
public class VideoJobsTest {

    @Before
    public void setUp() {
        PlaybackHarness.install();
    }

    @After
    public void tearDown() {
        PlaybackHarness.release();
    }

    /** Logs in to the family account as Kids (no PIN) and returns the main screen. */
    static ActivityMain loginKids() {
        ActivityStartup a = submitLogin("family@example.com", "family123");
        pickProfile(a, "Kids");
        waitFor("login to finish", 10000, a::isFinishing);
        return (ActivityMain) followStartedActivity(a);
    }

    /** Logs in as Kids, opens the video tab and taps the video; waits until its audio is decoded. */
    static ActivityMain playVideo(String title) {
        ActivityMain main = loginKids();
        main.getBottomNavigation().setSelectedItemId(R.id.navigation_video);
        View root = main.getWindow().getDecorView();
        waitFor("videos", 10000, () -> findText(root, title) != null);
        tapText(root, title);
        until(title + " playing", 20000, () -> exo().isPlaying() && exo().getCurrentMediaItem() != null
                && title.contentEquals(exo().getCurrentMediaItem().mediaMetadata.title) && decodedBuffers() > 5);
        return main;
    }

    /** V1: a video plays in the now-playing views, opens full screen on the shared player, and goes to PiP on Home. */
    @Test
    public void v1VideoInTheAppPlayer() {
        ActivityMain main = playVideo("The First Launch");
        assertEquals(MediaMetadata.MEDIA_TYPE_VIDEO, (int) exo().getCurrentMediaItem().mediaMetadata.mediaType);
        View np = fragment(main, FragmentNowPlaying.class).getView();
        BottomSheetBehavior<?> sheet = BottomSheetBehavior.from(main.getMiniPlayerContainer());
        step(300);
        PlayerView mini = np.findViewById(R.id.miniPlayerView);
        PlayerView full = np.findViewById(R.id.playerView);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        assertSame(MyApp.getInstance(main).player, full.getPlayer());

        click(np.findViewById(R.id.btnCollapse));
        step(300);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertEquals(View.VISIBLE, mini.getVisibility());
        assertSame(MyApp.getInstance(main).player, mini.getPlayer());
        assertNull(full.getPlayer());
        click(np.findViewById(R.id.miniPlayer));
        step(300);
        assertSame(MyApp.getInstance(main).player, full.getPlayer());

        click(full.findViewById(androidx.media3.ui.R.id.exo_fullscreen));
        Activity fs = followStartedActivity(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        assertTrue(fs instanceof ActivityVideoPlayer2);
        PlayerView fsView = fs.findViewById(R.id.playerView);
        assertSame(MyApp.getInstance(main).player, fsView.getPlayer());
        fs.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idle(100);

        InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(main);
        assertTrue(main.isInPictureInPictureMode());
        main.onPictureInPictureModeChanged(true, main.getResources().getConfiguration());
        Activity pip = followStartedActivity(main);
        assertTrue(pip instanceof ActivityVideoPlayer2);
        assertTrue(pip.getIntent().getBooleanExtra("EXTRA_FOR_PIP", false));
        assertSame(MyApp.getInstance(main).player, ((PlayerView) pip.findViewById(R.id.playerView)).getPlayer());
    }

    private static final long KIDS = 32;

    /** Starts the standalone player as its caller would: the tile, as the server sends it now, as JSON in the "item" extra. */
    static ActivityController<ActivityVideoPlayer> startPlayer(ActivityMain main, long id) {
        TfsTile tile = ApiClient.getApi(main).getTileById("video", id).blockingGet();
        Intent i = new Intent(main, ActivityVideoPlayer.class).putExtra("item", GsonProvider.getGson().toJson(tile));
        return start(ActivityVideoPlayer.class, i);
    }

    static ExoPlayer playerOf(Activity a) {
        return (ExoPlayer) ((PlayerView) a.findViewById(R.id.playerView)).getPlayer();
    }

    /**
     * Steps the activity's own player 10 ms per 20 ms of wall time (its ticker counts wall time each second, so ticks
     * are at most 500 ms of media apart) until the condition holds.
     */
    static void run(ExoPlayer p, String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(p.getPlaybackLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Plays in the standalone player until 2.7 s in (the last tick saw 2.2 s or more, after 2 s or more watched), then stops it. */
    static void watchAndStop(ActivityController<ActivityVideoPlayer> c) {
        ExoPlayer p = playerOf(c.get());
        run(p, "watched 2.7 s", 20000, () -> p.isPlaying() && p.getCurrentPosition() > 2700);
        c.pause().stop();
        idle(100);
    }

    /** V2: the standalone player plays the item, logs the time watched and the position when it stops, and resumes there. */
    @Test
    public void v2StandalonePlayerLogsAndResumes() {
        ActivityMain main = loginKids();
        int before = server().streamLogs(KIDS).size();
        ActivityController<ActivityVideoPlayer> c = startPlayer(main, 1201);
        assertEquals("Bearer " + MyApp.getInstance(main).getAppState().token.get(), last(server().streamRequests()).get("Authorization"));
        watchAndStop(c);
        waitFor("log posted", 10000, () -> server().streamLogs(KIDS).size() > before);
        String log = last(server().streamLogs(KIDS));
        assertTrue(log, log.matches("content=1201 seconds=[1-9]\\d* current=[12] device=" + MyApp.getInstance(main).getAppState().deviceId.get() + " offline=false"));
        long at = Long.parseLong(log.replaceAll(".* current=(\\d+) .*", "$1")) * 1000;
        c.destroy();

        ExoPlayer p = playerOf(startPlayer(main, 1201).get());
        run(p, "ready", 10000, () -> p.getPlaybackState() == ExoPlayer.STATE_READY);
        assertTrue("resumed at " + p.getCurrentPosition(), p.getCurrentPosition() >= at && p.getCurrentPosition() < at + 1000);
    }

    /** Starts the standalone player with the tile's start offset (its "current" seconds) set as given. */
    static ActivityController<ActivityVideoPlayer> startPlayerAt(ActivityMain main, long id, Long current) {
        TfsTile tile = ApiClient.getApi(main).getTileById("video", id).blockingGet();
        tile.current = current;
        return start(ActivityVideoPlayer.class, new Intent(main, ActivityVideoPlayer.class).putExtra("item", GsonProvider.getGson().toJson(tile)));
    }

    /** V2: time spent paused (onPause, then onResume) is not logged as watched. */
    @Test
    public void v2PauseIsNotCountedAsWatched() {
        ActivityMain main = loginKids();
        int before = server().streamLogs(KIDS).size();
        ActivityController<ActivityVideoPlayer> c = startPlayerAt(main, 1204, null);
        ExoPlayer p = playerOf(c.get());
        run(p, "playing", 10000, p::isPlaying);
        long start = System.currentTimeMillis(), from = p.getCurrentPosition();
        run(p, "2.2 s played", 20000, () -> p.getCurrentPosition() > from + 2200);
        c.pause();
        long played = System.currentTimeMillis() - start;
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        long resumed = System.currentTimeMillis();
        c.resume();
        long at = p.getCurrentPosition();
        run(p, "1 s more played", 20000, () -> p.getCurrentPosition() > at + 1000);
        c.pause().stop();
        played += System.currentTimeMillis() - resumed;
        waitFor("log posted", 10000, () -> server().streamLogs(KIDS).size() > before);
        String log = last(server().streamLogs(KIDS));
        long seconds = Long.parseLong(log.replaceAll(".* seconds=(\\d+) .*", "$1"));
        assertTrue(log + " after " + played + " ms played", seconds > 0 && seconds * 1000 <= played);
    }

    /** V2: the standalone player opened without an item plays nothing and stops without a log. */
    @Test
    public void v2PlayerWithoutItemStops() {
        ActivityMain main = loginKids();
        int before = server().streamLogs(KIDS).size();
        ActivityController<ActivityVideoPlayer> c = start(ActivityVideoPlayer.class, new Intent(main, ActivityVideoPlayer.class));
        c.pause().stop();
        idle(500);
        assertEquals(before, server().streamLogs(KIDS).size());
    }

    /** V2: leaving a video started at an offset and returning goes on where it was left, with one close button. */
    @Test
    public void v2ReturnGoesOnWhereLeft() {
        ActivityMain main = loginKids();
        ActivityController<ActivityVideoPlayer> c = startPlayerAt(main, 1204, 1L);
        ExoPlayer p = playerOf(c.get());
        run(p, "past 2.5 s", 20000, () -> p.isPlaying() && p.getCurrentPosition() > 2500);
        c.pause().stop();
        idle(100);
        c.restart().resume();
        ExoPlayer q = playerOf(c.get());
        run(q, "ready", 10000, () -> q.getPlaybackState() == ExoPlayer.STATE_READY);
        int buttons = ((PlayerView) c.get().findViewById(R.id.playerView)).getOverlayFrameLayout().getChildCount();
        String seen = buttons + " close button(s), at " + q.getCurrentPosition() + " ms";
        assertTrue(seen, buttons == 1 && q.getCurrentPosition() >= 2500);
    }

    static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /** LOG1: a stream log made while offline is kept in the stream_logs table for the later bulk upload. */
    @Test
    public void log1OfflineLogIsStored() {
        ActivityMain main = loginKids();
        ActivityController<ActivityVideoPlayer> c = startPlayer(main, 1202);
        int before = server().streamLogs(KIDS).size();
        setOnline(false);
        watchAndStop(c);
        waitFor("log stored", 10000, () -> !DbMain.TableName.stream_logs.getInfo().query(TfsStreamLog.class, main, new QueryBuilder()).isEmpty());
        TfsStreamLog row = DbMain.TableName.stream_logs.getInfo().query(TfsStreamLog.class, main, new QueryBuilder()).get(0);
        assertEquals(Long.valueOf(1202), row.content_id);
        assertEquals("video", row.content_type);
        assertEquals(Long.valueOf(KIDS), row.profile_id);
        assertTrue(row.current >= 1);
        assertTrue(row.seconds >= 1);
        assertEquals(MyApp.getInstance(main).getAppState().deviceId.get(), row.device_id);
        assertEquals(before, server().streamLogs(KIDS).size());
    }

    /** PC6: a video with a stored resume position starts playing from there. */
    @Test
    public void pc6VideoResumesFromStoredPosition() {
        ActivityMain main = loginKids();
        TfsTilePosition pos = new TfsTilePosition();
        pos.content_id = 1203L;
        pos.profile_id = KIDS;
        pos.content_type = "video";
        pos.current = 2L;
        DbMain.TableName.tile_positions.getInfo().insert(main, pos);
        main.getBottomNavigation().setSelectedItemId(R.id.navigation_video);
        View root = main.getWindow().getDecorView();
        waitFor("videos", 10000, () -> findText(root, "The First Launch") != null);
        tapText(root, "The First Launch");
        until("ready", 20000, () -> exo().getPlaybackState() == ExoPlayer.STATE_READY);
        assertTrue("started at " + exo().getCurrentPosition(), exo().getCurrentPosition() >= 2000 && exo().getCurrentPosition() < 3000);
        until("playing on", 10000, () -> exo().isPlaying() && decodedBuffers() > 5);
    }

    /** The stream URL reaches the server with the session token and the platform and version headers; its audio is decoded. */
    @Test
    public void streamRequestCarriesHeaders() {
        ActivityMain main = playVideo("Opening Night");
        Map<String, String> h = last(server().streamRequests());
        assertEquals("Bearer " + MyApp.getInstance(main).getAppState().token.get(), h.get("Authorization"));
        assertEquals("YOUR_PLATFORM_KEY", h.get("X-PLATFORM-KEY"));
        assertEquals("Android", h.get("os"));
        assertEquals("35", h.get("os-version"));
        assertEquals("161", h.get("app-version"));
        assertTrue(exo().getCurrentMediaItem().localConfiguration.uri.toString().startsWith(server().baseUrl() + "api/v3/content/1201/play"));
    }
}
