package app.tfs.fragment;

import static app.tfs.AppHarness.*;
import static app.tfs.fragment.ListJobsTest.*;

import android.view.View;
import androidx.media3.common.MediaItem;
import app.tfs.R;
import app.tfs.activity.ActivityMain;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs C1-C5 and PC1-PC4: album and podcast show pages, with their tracks, episodes and sections. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h4000dp")
public class CollectionJobsTest {

    private static boolean playing(long id) {
        MediaItem item = mediaService().getSession().getPlayer().getCurrentMediaItem();
        return item != null && item.mediaId.contains(String.valueOf(id));
    }

    private static View openCollection(ActivityMain main, String title) {
        tap(waitText(main.getWindow().getDecorView(), 0, title));
        waitFor("collection page", 8000, () -> fragment(main, FragmentCollection.class) != null);
        return fragment(main, FragmentCollection.class).getView();
    }

    /** C1/C2/C5: an album from the dashboard lists its tracks and sections, and a tapped track plays from there. */
    @Test
    public void albumPageFromDashboard() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        View v = openCollection(main, "Night Lights");
        waitText(v, R.id.tvTitle, "Lantern Light");
        waitText(v, R.id.tvTitle, "Midnight Ferry");
        waitText(v, 0, "The Red Lanterns appears on");
        tap(waitText(v, R.id.tvTitle, "City After Rain"));
        waitFor("track playing", 10000, () -> playing(1002));
    }

    /** C1: an album opened from its artist's page lists its tracks too. */
    @Test
    public void albumPageFromArtist() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        View artist = ArtistJobsTest.openArtist(main, "Blue Harbor Trio").getView();
        tap(waitText(artist, R.id.title, "Harbor Sessions"));
        waitFor("album page", 8000, () -> fragment(main, FragmentCollection.class) != null);
        waitText(fragment(main, FragmentCollection.class).getView(), R.id.tvTitle, "Slow Tide");
    }

    /** PC1/PC3/PC4: a show lists its newest episodes and info, the header plays the newest, See all lists them all. */
    @Test
    public void showPageEpisodes() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        main.getBottomNavigation().setSelectedItemId(R.id.navigation_podcasts);
        View v = openCollection(main, "Small Wonders");
        waitText(v, R.id.tvTitle, "Tiny Magnets");
        waitText(v, R.id.tvTitle, "Why Ants Never Get Lost");
        waitText(v, R.id.tvArtistNames, "Dr. Lee Park");
        click(v.findViewById(R.id.actionButton));
        waitFor("newest playing", 10000, () -> playing(1103));
        click(v.findViewById(R.id.btnSeeAllEpisodes));
        waitFor("episode list", 8000, () -> fragment(main, FragmentContentItemList.class) != null);
        waitRows(fragment(main, FragmentContentItemList.class), "Tiny Magnets", "The Life of a Raindrop", "Why Ants Never Get Lost");
    }
}
