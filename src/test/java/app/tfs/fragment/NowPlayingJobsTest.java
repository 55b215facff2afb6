package app.tfs.fragment;

import static app.tfs.AppHarness.*;
import static app.tfs.media.PlaybackHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.recyclerview.widget.RecyclerView;
import app.tfs.MyApp;
import app.tfs.R;
import app.tfs.activity.ActivityMain;
import app.tfs.media.PlaybackHarness;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Now-playing jobs (jobs.md N1-N6) with the service's real ExoPlayer playing the stub server's HLS AAC. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackHarness.PacedAudioTrack.class)
public class NowPlayingJobsTest {

    @Before
    public void setUp() {
        PlaybackHarness.install();
    }

    @After
    public void tearDown() {
        PlaybackHarness.release();
    }

    private static View root(ActivityMain main) {
        return main.getWindow().getDecorView();
    }

    private static ActivityMain playAlbum() {
        return playAlbum(loginToMain("solo@example.com", "listen123"));
    }

    /** Opens the album Night Lights from the music dashboard and taps Play; waits until its first track is decoded. */
    private static ActivityMain playAlbum(ActivityMain main) {
        waitFor("dashboard", 10000, () -> findText(root(main), "Night Lights") != null);
        tapText(root(main), "Night Lights");
        waitFor("album", 10000, () -> fragment(main, FragmentCollection.class) != null
                && findText(fragment(main, FragmentCollection.class).getView(), "Play") != null);
        tapText(fragment(main, FragmentCollection.class).getView(), "Play");
        playing("Lantern Light");
        return main;
    }

    private static ActivityMain playEpisode(String title) {
        return playEpisode(loginToMain("solo@example.com", "listen123"), title);
    }

    /** Shows the podcasts tab and taps the episode; waits until audio is decoded. */
    private static ActivityMain playEpisode(ActivityMain main, String title) {
        main.getBottomNavigation().setSelectedItemId(R.id.navigation_podcasts);
        waitFor("episodes", 10000, () -> findText(root(main), title) != null);
        tapText(root(main), title);
        playing(title);
        return main;
    }

    private static void playing(String title) {
        until(title + " playing", 20000, () -> exo().isPlaying() && exo().getCurrentMediaItem() != null
                && title.contentEquals(exo().getCurrentMediaItem().mediaMetadata.title) && decodedBuffers() > 5);
    }

    /** The now-playing view, its sheet expanded as the user opens it from the mini player. */
    private static View np(ActivityMain main) {
        View np = fragment(main, FragmentNowPlaying.class).getView();
        if (sheet(main).getState() != BottomSheetBehavior.STATE_EXPANDED) {
            click(np.findViewById(R.id.miniPlayer));
        }
        return np;
    }

    private static BottomSheetBehavior<?> sheet(ActivityMain main) {
        return BottomSheetBehavior.from(main.getMiniPlayerContainer());
    }

    /** N1: the mini player shows the playing track, expands and collapses, pauses and resumes, and stop clears the queue. */
    @Test
    public void n1MiniPlayer() {
        ActivityMain main = playAlbum();
        View np = np(main);
        step(300);
        assertEquals("Lantern Light", ((TextView) np.findViewById(R.id.tvMiniTitle)).getText().toString());
        assertEquals("The Red Lanterns", ((TextView) np.findViewById(R.id.tvMiniArtist)).getText().toString());
        assertNotEquals(BottomSheetBehavior.STATE_HIDDEN, sheet(main).getState());

        if (sheet(main).getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            click(np.findViewById(R.id.btnCollapse));
        }
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet(main).getState());
        click(np.findViewById(R.id.miniPlayer));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet(main).getState());
        click(np.findViewById(R.id.btnCollapse));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet(main).getState());

        click(np.findViewById(R.id.ivPlayPause));
        step(200);
        assertFalse(exo().isPlaying());
        long paused = exo().getCurrentPosition();
        step(500);
        assertEquals(paused, exo().getCurrentPosition());
        click(np.findViewById(R.id.ivPlayPause));
        until("resumed", 5000, () -> exo().isPlaying() && exo().getCurrentPosition() > paused + 200);

        click(np.findViewById(R.id.btnStop));
        step(300);
        assertEquals(0, exo().getMediaItemCount());
        assertEquals(Player.STATE_IDLE, exo().getPlaybackState());
    }

    /** N2: next and previous move through the album, shuffle and repeat toggle, a podcast skips 30 s back and forth. */
    @Test
    public void n2Transport() {
        ActivityMain main = playAlbum();
        View np = np(main);
        step(300);
        click(np.findViewById(R.id.btnNext));
        playing("City After Rain");
        assertEquals(1, exo().getCurrentMediaItemIndex());
        click(np.findViewById(R.id.btnPrevious));
        playing("Lantern Light");

        click(np.findViewById(R.id.btnShuffle));
        step(100);
        assertTrue(exo().getShuffleModeEnabled());
        assertTrue(np.findViewById(R.id.btnShuffle).isActivated());
        click(np.findViewById(R.id.btnRepeat));
        step(100);
        assertEquals(Player.REPEAT_MODE_ALL, exo().getRepeatMode());
        click(np.findViewById(R.id.btnRepeat));
        step(100);
        assertEquals(Player.REPEAT_MODE_ONE, exo().getRepeatMode());
    }

    /** N2 (podcast): the previous and next buttons rewind and skip 30 s within the episode. */
    @Test
    public void n2PodcastSkips() {
        ActivityMain main = playEpisode("Why Ants Never Get Lost");
        View np = np(main);
        until("1.5 s in", 10000, () -> exo().getCurrentPosition() > 1500);
        click(np.findViewById(R.id.btnPrevious));
        until("rewound to start", 3000, () -> exo().getCurrentPosition() < 500);
        assertEquals("Why Ants Never Get Lost", exo().getCurrentMediaItem().mediaMetadata.title.toString());
        click(np.findViewById(R.id.btnNext));
        until("skipped to the end", 5000, () -> exo().getPlaybackState() == Player.STATE_ENDED
                || exo().getCurrentMediaItemIndex() > 0);
    }

    /** N3: a podcast's speed is chosen from the speed sheet, applied to the player and kept for the next time. */
    @Test
    public void n3PodcastSpeed() {
        ActivityMain main = playEpisode("Why Ants Never Get Lost");
        View np = np(main);
        click(np.findViewById(R.id.btnSpeed));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        tapText(d.getWindow().getDecorView(), "1.50x");
        step(200);
        assertEquals(1.5f, exo().getPlaybackParameters().speed, 0.001f);
        assertEquals(1.5f, MyApp.getInstance(RuntimeEnvironment.getApplication()).getAppState().playbackSpeed.get(), 0.001f);
        long from = exo().getCurrentPosition();
        until("playing on at 1.5x", 5000, () -> exo().getCurrentPosition() > from + 300);

        click(np.findViewById(R.id.btnSpeed));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View row = findText(sheet, "1.50x");
        while (row.findViewById(R.id.ivCheckmark) == null) {
            row = (View) row.getParent();
        }
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivCheckmark).getVisibility());
    }

    /** N3: the speed chosen for a podcast stays with podcasts: a music track after it plays at 1x, the next episode at that speed. */
    @Test
    public void n3SpeedStaysWithPodcasts() {
        ActivityMain main = playEpisode("Why Ants Never Get Lost");
        click(np(main).findViewById(R.id.btnSpeed));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "1.75x");
        step(200);
        main.getBottomNavigation().setSelectedItemId(R.id.navigation_music);
        playAlbum(main);
        assertEquals(1f, exo().getPlaybackParameters().speed, 0.001f);
        playEpisode(main, "The Life of a Raindrop");
        assertEquals(1.75f, exo().getPlaybackParameters().speed, 0.001f);
    }

    /** PC6: an episode paused after some seconds and stopped starts where it stopped when it is played again from its list. */
    @Test
    public void pc6EpisodeResumesWhereItStopped() {
        ActivityMain main = playEpisode("Why Ants Never Get Lost");
        View np = fragment(main, FragmentNowPlaying.class).getView();
        until("2 s in", 10000, () -> exo().getCurrentPosition() > 2000);
        click(np.findViewById(R.id.ivPlayPause));
        step(200);
        long stopped = exo().getCurrentPosition();
        click(np.findViewById(R.id.btnStop));
        step(300);
        long[] start = {-1};
        exo().addListener(new Player.Listener() {
            @Override
            public void onMediaItemTransition(MediaItem item, int reason) {
                start[0] = exo().getCurrentPosition();
            }
        });
        tapText(root(main), "Why Ants Never Get Lost");
        until("played again", 20000, () -> start[0] >= 0);
        assertEquals("stopped at " + stopped, stopped, start[0], 1000);
    }

    /** N4: the queue lists what comes next, a tap skips to it, and the autoplay switch turns the music setting off. */
    @Test
    public void n4Queue() {
        ActivityMain main = playAlbum();
        View np = np(main);
        click(np.findViewById(R.id.btnQueue));
        RecyclerView rv = np.findViewById(R.id.rvQueue);
        assertEquals(View.VISIBLE, rv.getVisibility());
        waitFor("queue rows", 5000, () -> findText(rv, "Midnight Ferry") != null);
        tapText(rv, "Midnight Ferry");
        playing("Midnight Ferry");
        assertEquals(2, exo().getCurrentMediaItemIndex());

        CompoundButton sw = (CompoundButton) findById(rv, R.id.autoplaySwitch);
        assertNotNull(sw);
        assertTrue(sw.isChecked());
        sw.performClick();
        step(500);
        assertFalse(MyApp.getInstance(RuntimeEnvironment.getApplication()).getAppState().autoPlayAudioEnabled.read());
    }

    static View findById(View v, int id) {
        findText(v, "\u0000");
        return v.findViewById(id);
    }

    /** N5: timed lyrics show for a track that has them; a track with none says lyrics are unavailable. */
    @Test
    public void n5Lyrics() {
        ActivityMain main = playAlbum();
        View np = np(main);
        step(500);
        click(np.findViewById(R.id.btnLyrics));
        View lyrics = np.findViewById(R.id.rvLyrics);
        assertEquals(View.VISIBLE, lyrics.getVisibility());
        assertNotNull(findText(lyrics, "On the hill tonight"));

        click(np.findViewById(R.id.btnNext));
        playing("City After Rain");
        step(500);
        ShadowToast.reset();
        click(np.findViewById(R.id.btnLyrics));
        assertEquals("Lyrics unavailable", ShadowToast.getTextOfLatestToast());
    }

    /** N6: the track menu opens for the playing track, and a podcast's description opens its sheet. */
    @Test
    public void n6MenuAndDescription() {
        ActivityMain main = playEpisode("Why Ants Never Get Lost");
        View np = np(main);
        click(np.findViewById(R.id.btnDescription));
        step(200);
        waitFor("description sheet", 5000, () -> main.getSupportFragmentManager().findFragmentByTag("description_sheet") != null);
        click(np.findViewById(R.id.btnMore));
        step(300);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull(menu);
        assertTrue(menu.isShowing());
    }
    /** N2: dragging the seek slider and lifting the finger seeks the player to where it was let go. */
    @Test
    public void n2SeekSlider() {
        ActivityMain main = playAlbum();
        View np = np(main);
        com.google.android.material.slider.Slider slider = np.findViewById(R.id.seekSlider);
        until("1.5 s in", 5000, () -> slider.isEnabled() && exo().getCurrentPosition() > 1500);
        drag(slider, 0.9f, 0.1f, () -> {
            step(200);
            assertTrue("no seek while dragging", exo().getCurrentPosition() > 1500);
        });
        float target = slider.getValue();
        assertTrue("dragged to " + target, target < 1000);
        step(100);
        assertEquals("Lantern Light", exo().getCurrentMediaItem().mediaMetadata.title.toString());
        assertEquals(target, exo().getCurrentPosition(), 300);
    }

    /** Drags the slider's thumb from one fraction of its width to another; whileHeld runs before the finger lifts. */
    private static void drag(View slider, float from, float to, Runnable whileHeld) {
        float y = slider.getHeight() / 2f;
        touch(slider, android.view.MotionEvent.ACTION_DOWN, slider.getWidth() * from, y);
        touch(slider, android.view.MotionEvent.ACTION_MOVE, slider.getWidth() * (from + to) / 2, y);
        touch(slider, android.view.MotionEvent.ACTION_MOVE, slider.getWidth() * to, y);
        whileHeld.run();
        touch(slider, android.view.MotionEvent.ACTION_UP, slider.getWidth() * to, y);
    }

    private static void touch(View v, int action, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent e = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** N5: timed lyrics follow the position (the line being sung is highlighted), back too; plain lyrics show as text. */
    @Test
    public void n5LyricsFollowPosition() {
        ActivityMain main = playAlbum();
        View np = np(main);
        until("lyrics loaded", 5000, () -> np.findViewById(R.id.btnLyrics).getAlpha() > 0.5f);
        click(np.findViewById(R.id.btnLyrics));
        View lyrics = np.findViewById(R.id.rvLyrics);
        until("second line sung", 5000, () -> exo().getCurrentPosition() > 2100);
        until("second line highlighted", 3000, () -> findText(lyrics, "On the hill tonight").getAlpha() == 1f);
        assertEquals(0.5f, findText(lyrics, "Lantern light").getAlpha(), 0.01f);
        drag(np.findViewById(R.id.seekSlider), 0.6f, 0.05f, () -> { });
        until("first line highlighted", 3000, () -> findText(lyrics, "Lantern light").getAlpha() == 1f);
        assertEquals(0.5f, findText(lyrics, "On the hill tonight").getAlpha(), 0.01f);
        assertTrue(exo().getCurrentPosition() < 2000);

        click(np.findViewById(R.id.btnBackToPlayer));
        click(np.findViewById(R.id.btnNext));
        click(np.findViewById(R.id.btnNext));
        playing("Midnight Ferry");
        step(500);
        click(np.findViewById(R.id.btnLyrics));
        assertEquals(View.VISIBLE, lyrics.getVisibility());
        assertNotNull(findText(lyrics, "Ferry lights\nAcross the bay"));
    }

    /** N7: another device of the account playing shows "Listening on X"; used-up offline days show the offline text. */
    @Test
    public void n7ActiveDeviceAndOfflineBanner() {
        ActivityMain main = playAlbum();
        View np = fragment(main, FragmentNowPlaying.class).getView();
        TextView secondary = np.findViewById(R.id.tvPlaybackSecondaryText);
        assertNotEquals(View.VISIBLE, secondary.getVisibility());
        post(main, "api/v3/device", "device_id=kitchen-1&device_name=Kitchen+Speaker");
        setOnline(false);
        setOnline(true);
        waitFor("active device", 5000, () -> secondary.getVisibility() == View.VISIBLE);
        assertEquals("Listening on Kitchen Speaker", secondary.getText().toString());
        setOnline(false);
        waitFor("no active device offline", 5000, () -> secondary.getVisibility() != View.VISIBLE);

        MyApp.getInstance(main).getAppState().lastKnownTime.set(System.currentTimeMillis() - java.util.concurrent.TimeUnit.DAYS.toMillis(31));
        ActivityMain reopened = start(ActivityMain.class, null).get();
        View again = fragment(reopened, FragmentNowPlaying.class).getView();
        waitFor("offline banner", 5000, () -> again.findViewById(R.id.tvPlaybackStateInfo).getVisibility() == View.VISIBLE);
        assertEquals("You have been offline for more than " + main.getMyApp().getAppState().maxOfflineDays.get()
                + " days. Connect to the internet to keep listening.",
                ((TextView) again.findViewById(R.id.tvPlaybackStateInfo)).getText().toString());
    }

    /** Posts a form to the stub server as the signed-in user (another client of the same account). */
    private static String post(ActivityMain main, String path, String form) {
        try {
            java.net.http.HttpRequest req = java.net.http.HttpRequest.newBuilder(java.net.URI.create(server().baseUrl() + path))
                    .header("Authorization", "Bearer " + main.getMyApp().getAppState().token.get())
                    .header("Accept", "application/json").header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(java.net.http.HttpRequest.BodyPublishers.ofString(form)).build();
            return java.net.http.HttpClient.newHttpClient().send(req, java.net.http.HttpResponse.BodyHandlers.ofString()).body();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** N8: on the album's last track autoplay appends the server's first recommendation for the queued ids (same artist first). */
    @Test
    public void n8AutoplayRecommends() {
        ActivityMain main = playAlbum();
        View np = np(main);
        click(np.findViewById(R.id.btnNext));
        playing("City After Rain");
        click(np.findViewById(R.id.btnNext));
        playing("Midnight Ferry");
        until("recommendation appended", 10000, () -> exo().getMediaItemCount() == 4);
        assertEquals("Paper Moon", exo().getMediaItemAt(3).mediaMetadata.title.toString());
    }

    /** N4: the queue lists the autoplay suggestions; tapping one queues the suggestions up to it (and one more) and plays it. */
    @Test
    public void n4AutoplaySuggestion() {
        ActivityMain main = playAlbum();
        View np = np(main);
        click(np.findViewById(R.id.btnQueue));
        RecyclerView rv = np.findViewById(R.id.rvQueue);
        // Each value of playlistLive is a snapshot: the newest is read until it holds the suggestions shown.
        androidx.lifecycle.LiveData<java.util.List<app.tfs.model.TfsTile>> live = app.tfs.media.AutoplayManager.INSTANCE.getPlaylistLive();
        waitFor("suggestions", 5000, () -> live.getValue().size() > 2 && findText(rv, live.getValue().get(1).title) != null);
        java.util.List<app.tfs.model.TfsTile> suggested = live.getValue();
        String first = suggested.get(0).title, second = suggested.get(1).title, third = suggested.get(2).title;
        tapText(rv, second);
        playing(second);
        assertEquals(6, exo().getMediaItemCount());
        assertEquals(first, exo().getMediaItemAt(3).mediaMetadata.title.toString());
        assertEquals(third, exo().getMediaItemAt(5).mediaMetadata.title.toString());
    }

    /** N8: switching autoplay off drops the recommended item queued after the last track. */
    @Test
    public void n8AutoplayOffDropsRecommendation() {
        ActivityMain main = playAlbum();
        View np = np(main);
        click(np.findViewById(R.id.btnQueue));
        RecyclerView rv = np.findViewById(R.id.rvQueue);
        waitFor("queue rows", 5000, () -> findText(rv, "Midnight Ferry") != null);
        tapText(rv, "Midnight Ferry");
        until("recommendation appended", 10000, () -> exo().getMediaItemCount() == 4);
        findById(rv, R.id.autoplaySwitch).performClick();
        until("recommendation dropped", 5000, () -> exo().getMediaItemCount() == 3);
        assertEquals("Midnight Ferry", exo().getCurrentMediaItem().mediaMetadata.title.toString());
    }

    /** N8 offline: autoplay turned on with no network appends a downloaded track of the same type. */
    @Test
    public void n8AutoplayOfflinePicksDownloads() {
        ActivityMain main = playAlbum();
        downloaded(main, app.tfs.api.ApiClient.getApi(main).getTileById("music", 1005).blockingGet());
        setOnline(false);
        View np = np(main);
        click(np.findViewById(R.id.btnQueue));
        RecyclerView rv = np.findViewById(R.id.rvQueue);
        waitFor("queue rows", 5000, () -> findById(rv, R.id.autoplaySwitch) != null);
        findById(rv, R.id.autoplaySwitch).performClick();
        step(500);
        findById(rv, R.id.autoplaySwitch).performClick();
        step(500);
        tapText(rv, "Midnight Ferry");
        until("recommendation appended", 10000, () -> exo().getMediaItemCount() == 4);
        assertEquals("Slow Tide", exo().getMediaItemAt(3).mediaMetadata.title.toString());
    }

    /** N7: the offline banner goes again once the offline days are renewed. */
    @Test
    public void n7OfflineBannerHiddenWhenRenewed() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        setOnline(false);
        MyApp.getInstance(main).getAppState().lastKnownTime.set(System.currentTimeMillis() - java.util.concurrent.TimeUnit.DAYS.toMillis(31));
        ActivityMain reopened = start(ActivityMain.class, null).get();
        View banner = fragment(reopened, FragmentNowPlaying.class).getView().findViewById(R.id.tvPlaybackStateInfo);
        waitFor("offline banner", 5000, () -> banner.getVisibility() == View.VISIBLE);
        setOnline(true);
        MyApp.getInstance(reopened).getRefresher().refresh();
        waitFor("offline banner hidden", 5000, () -> banner.getVisibility() != View.VISIBLE);
    }

    /** Autoplay set up again for the media service (as when the system makes the service again) keeps one observer of its switch. */
    @Test
    public void autoplayObservedOnceAfterServiceIsMadeAgain() throws Exception {
        app.tfs.media.AppMediaService service = app.tfs.AppHarness.mediaService();
        app.tfs.media.AutoplayManager.INSTANCE.init(service);
        idle(200);
        java.lang.reflect.Field state = app.tfs.media.AutoplayManager.class.getDeclaredField("autoplayState");
        state.setAccessible(true);
        java.lang.reflect.Field observers = androidx.lifecycle.LiveData.class.getDeclaredField("mObservers");
        observers.setAccessible(true);
        assertEquals(1, ((androidx.arch.core.internal.SafeIterableMap<?, ?>) observers.get(state.get(null))).size());
    }
}
