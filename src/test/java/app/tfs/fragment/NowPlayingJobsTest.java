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

    /** Taps the shown view with this text (or its first clickable ancestor); lists are laid out first. */
    static void tapText(View root, String text) {
        View v = findText(root, text);
        assertNotNull("no view '" + text + "'", v);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        click(v);
    }

    static View findText(View v, String text) {
        if (v instanceof RecyclerView) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
            v.layout(0, 0, 1080, Math.max(v.getMeasuredHeight(), 1920));
        }
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View root(ActivityMain main) {
        return main.getWindow().getDecorView();
    }

    /** Logs in, opens the album Night Lights from the music dashboard and taps Play; waits until its first track is decoded. */
    private static ActivityMain playAlbum() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        waitFor("dashboard", 10000, () -> findText(root(main), "Night Lights") != null);
        tapText(root(main), "Night Lights");
        waitFor("album", 10000, () -> fragment(main, FragmentCollection.class) != null
                && findText(fragment(main, FragmentCollection.class).getView(), "Play") != null);
        tapText(fragment(main, FragmentCollection.class).getView(), "Play");
        playing("Lantern Light");
        return main;
    }

    /** Logs in, shows the podcasts tab and taps the episode; waits until audio is decoded. */
    private static ActivityMain playEpisode(String title) {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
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
        step(50);
        assertTrue("rewound to start: " + exo().getCurrentPosition(), exo().getCurrentPosition() < 500);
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
}
