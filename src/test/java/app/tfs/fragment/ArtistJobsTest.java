package app.tfs.fragment;

import static app.tfs.AppHarness.*;
import static app.tfs.fragment.ListJobsTest.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;
import app.tfs.ContextMenuSheet;
import app.tfs.R;
import app.tfs.activity.ActivityMain;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs A1-A5: the artist page, opened from the dashboard's "New artists" row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h4000dp")
public class ArtistJobsTest {

    static ArtistFragment openArtist(ActivityMain main, String name) {
        tap(waitText(main.getWindow().getDecorView(), R.id.tvTitle, name));
        waitFor("artist page", 8000, () -> fragment(main, ArtistFragment.class) != null);
        ArtistFragment f = fragment(main, ArtistFragment.class);
        waitText(f.getView(), 0, "Top songs");
        return f;
    }

    /** Clicks "See all" of the artist page's section with this title. */
    static void seeAllOf(ArtistFragment f, String section) {
        TextView title = waitText(f.getView(), R.id.title, section);
        click(((View) title.getParent()).findViewById(R.id.moreButton));
        idle(300);
    }

    /** A1: header, latest release tile, top songs and albums from the artist's landing. */
    @Test
    public void artistPageSections() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        View v = openArtist(main, "Blue Harbor Trio").getView();
        waitText(v, R.id.titleView, "Blue Harbor Trio");
        assertNotNull(text(v, R.id.followButton, "Follow"));
        waitText(v, R.id.tvTitle, "Harbor Blues");
        waitText(v, R.id.tvTitle, "Slow Tide");
        waitText(v, 0, "Albums");
        waitText(v, R.id.title, "Harbor Sessions");
    }

    /** A2: Follow flips to Following at once and the server keeps it; Following unfollows. */
    @Test
    public void followAndUnfollow() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        View v = openArtist(main, "Maya Stone").getView();
        click(v.findViewById(R.id.followButton));
        waitFor("following shown", 8000, () -> v.findViewById(R.id.followingButton).isShown());
        waitFor("server follows", 8000, () -> server().follows(11, 203));
        click(v.findViewById(R.id.followingButton));
        waitFor("follow shown", 8000, () -> v.findViewById(R.id.followButton).isShown());
        waitFor("server unfollows", 8000, () -> !server().follows(11, 203));
    }

    /** A3/A5: the header's secondary button (follows, off the main thread), the menu button opens the artist's menu. */
    @Test
    public void headerButtonsAndMenu() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        View v = openArtist(main, "Little Songbirds").getView();
        click(v.findViewById(R.id.secondaryButton));
        waitFor("server follows", 8000, () -> server().follows(11, 204));
        waitFor("following shown", 8000, () -> v.findViewById(R.id.followingButton).isShown());
        click(v.findViewById(R.id.followingButton));
        waitFor("server unfollows", 8000, () -> !server().follows(11, 204));
        click(v.findViewById(R.id.menuButton));
        waitFor("context menu", 5000, () -> main.getSupportFragmentManager().findFragmentByTag("context_menu") instanceof ContextMenuSheet);
    }

    /** A4: "See all" of top songs and of albums open the artist's full lists. */
    @Test
    public void sectionSeeAll() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        ArtistFragment f = openArtist(main, "Blue Harbor Trio");
        seeAllOf(f, "Top songs");
        waitFor("songs list", 8000, () -> fragment(main, FragmentContentItemList.class) != null);
        waitRows(fragment(main, FragmentContentItemList.class), "Harbor Blues", "Slow Tide");
        main.getOnBackPressedDispatcher().onBackPressed();
        idle(300);
        seeAllOf(fragment(main, ArtistFragment.class), "Albums");
        waitFor("albums list", 8000, () -> fragment(main, FragmentCollectionList.class) != null);
        waitRows(fragment(main, FragmentCollectionList.class), "Harbor Sessions");
    }
}
