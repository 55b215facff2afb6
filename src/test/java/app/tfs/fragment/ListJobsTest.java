package app.tfs.fragment;

import static app.tfs.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.tfs.AppResources;
import app.tfs.R;
import app.tfs.activity.ActivityMain;
import app.tfs.ContextMenuSheet;
import com.zenrirex.rblibv2.rbmedia.PlaybackState;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

/** Jobs E1-E5: the paged lists opened from the dashboard's "See all" buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h4000dp")
public class ListJobsTest {

    /** The first shown TextView under root with this id (0: any) and exactly this text, or null. */
    static TextView text(View root, int id, String text) {
        if (root instanceof TextView && root.isShown() && (id == 0 || root.getId() == id) && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            TextView t = text(((ViewGroup) root).getChildAt(i), id, text);
            if (t != null) return t;
        }
        return null;
    }

    static TextView waitText(View root, int id, String text) {
        waitFor(text, 8000, () -> text(root, id, text) != null);
        return text(root, id, text);
    }

    /** Clicks the nearest clickable view holding v (its row), as a tap on it would. */
    static void tap(View v) {
        while (!v.isClickable()) v = (View) v.getParent();
        click(v);
    }

    /** Clicks the "See all" button of the dashboard section with this title. */
    static void seeAll(ActivityMain main, String section) {
        TextView title = waitText(main.getWindow().getDecorView(), R.id.title, section);
        click(((View) title.getParent()).findViewById(R.id.moreButton));
        idle(300);
    }

    /** The row titles the list's recycler shows, top to bottom. */
    static List<String> rows(EndlessListFragment f) {
        List<String> out = new ArrayList<>();
        RecyclerView rv = f.getView().findViewById(R.id.recyclerView);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView t = row.findViewById(R.id.tvTitle);
            if (t == null) t = row.findViewById(R.id.title);
            if (t != null && t.isShown()) out.add(t.getText().toString());
        }
        return out;
    }

    static <F extends EndlessListFragment> F openList(ActivityMain main, String section, Class<F> cls) {
        seeAll(main, section);
        waitFor(cls.getSimpleName(), 8000, () -> fragment(main, cls) != null && !rows(fragment(main, cls)).isEmpty());
        return fragment(main, cls);
    }

    static void waitRows(EndlessListFragment f, String... expected) {
        waitFor("rows " + List.of(expected), 8000, () -> rows(f).equals(List.of(expected)));
    }

    /** Picks the sort menu entry with this title. */
    static void sort(EndlessListFragment f, String title) {
        click(f.getView().findViewById(R.id.sortButton));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (title.contentEquals(item.getTitle())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                idle(100);
                return;
            }
        }
        fail("no sort entry " + title);
    }

    static void search(EndlessListFragment f, String text) {
        type(f.getView().findViewById(R.id.searchInput), text);
        idle(300);
    }

    static String nowPlaying(ActivityMain main) {
        PlaybackState s = main.getMediaManager().getPlaybackState();
        return s == null || s.getMediaItem() == null ? null : String.valueOf(s.getMediaItem().mediaMetadata.title);
    }

    /**
     * E1: "Browse artists": the sort menu re-sorts (A to Z brings the fast scroller), search filters from 3
     * characters, grid is kept for the profile when the list opens again, pull to refresh shows what the server has
     * now, long press opens the context menu.
     */
    @Test
    public void pagedListControls() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        ArtistListFragment f = openList(main, "Browse artists", ArtistListFragment.class);
        waitRows(f, "The Red Lanterns", "Maya Stone", "Blue Harbor Trio", "Little Songbirds");
        View fastScroller = f.getView().findViewById(R.id.fastScroller);
        assertNotEquals(View.VISIBLE, fastScroller == null ? View.GONE : fastScroller.getVisibility());

        sort(f, "Title A-Z");
        waitRows(f, "Blue Harbor Trio", "Little Songbirds", "Maya Stone", "The Red Lanterns");
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.fastScroller).getVisibility());

        search(f, "ha");
        waitRows(f, "Blue Harbor Trio", "Little Songbirds", "Maya Stone", "The Red Lanterns");
        search(f, "har");
        waitRows(f, "Blue Harbor Trio");
        search(f, "");
        waitRows(f, "Blue Harbor Trio", "Little Songbirds", "Maya Stone", "The Red Lanterns");

        // grid, then the list opens again in grid for this profile
        click(f.getView().findViewById(R.id.viewModeButton));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = findList(popup.getContentView());
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        idle(300);
        RecyclerView rv = f.getView().findViewById(R.id.recyclerView);
        waitFor("round tiles", 5000, () -> rv.getAdapter().getItemViewType(rv.getChildAdapterPosition(rv.getChildAt(rv.getChildCount() - 1))) == AppResources.Layout.content_layout_round);
        main.getOnBackPressedDispatcher().onBackPressed();
        idle(300);
        ArtistListFragment again = openList(main, "Browse artists", ArtistListFragment.class);
        RecyclerView rv2 = again.getView().findViewById(R.id.recyclerView);
        assertEquals(AppResources.Layout.content_layout_round, rv2.getAdapter().getItemViewType(rv2.getChildAdapterPosition(rv2.getChildAt(0))));

        // pull to refresh brings what the server has now
        server().addTiles("[{\"id\":9201,\"type\":\"artist\",\"content_type\":\"music\",\"title\":\"Aardvark Choir\",\"popularity\":99}]");
        try {
            SwipeRefreshLayout swipe = again.getView().findViewById(R.id.swipeRefresh);
            ((SwipeRefreshLayout.OnRefreshListener) org.robolectric.util.ReflectionHelpers.getField(swipe, "mListener")).onRefresh(); // the pull gesture's end
            waitFor("new artist", 8000, () -> rows(again).contains("Aardvark Choir"));
        } finally {
            server().removeTile(9201);
        }

        // long press opens the context menu
        View row = waitText(again.getView(), 0, "Maya Stone");
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        waitFor("context menu", 5000, () -> main.getSupportFragmentManager().findFragmentByTag("context_menu") instanceof ContextMenuSheet);
    }

    static int shownCount(EndlessListFragment f) {
        return ((recycler.ItemListAdapter) ((RecyclerView) f.getView().findViewById(R.id.recyclerView)).getAdapter()).getMainItemCount();
    }

    static void scrollToEnd(EndlessListFragment f) {
        RecyclerView rv = f.getView().findViewById(R.id.recyclerView);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        idle(300);
    }

    /** E1 endless paging: scrolling to the end loads the next page, also after a pull to refresh put page 1 back. */
    @Test
    public void endlessPagingAdvances() {
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= 250; i++) json.append(i > 1 ? "," : "").append("{\"id\":").append(95000 + i)
                .append(",\"type\":\"artist\",\"content_type\":\"music\",\"title\":\"Extra ").append(i).append("\"}");
        server().addTiles(json.append("]").toString());
        try {
            ActivityMain main = loginToMain("solo@example.com", "listen123");
            ArtistListFragment f = openList(main, "Browse artists", ArtistListFragment.class);
            waitFor("first page", 8000, () -> shownCount(f) == 200);
            scrollToEnd(f);
            waitFor("second page", 8000, () -> shownCount(f) == 254);
            SwipeRefreshLayout swipe = f.getView().findViewById(R.id.swipeRefresh);
            ((SwipeRefreshLayout.OnRefreshListener) org.robolectric.util.ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
            waitFor("first page again", 8000, () -> shownCount(f) == 200);
            scrollToEnd(f);
            waitFor("second page again", 8000, () -> shownCount(f) == 254);
        } finally {
            for (int i = 1; i <= 250; i++) server().removeTile(95000 + i);
        }
    }

    /** E2: "Popular shows": the podcast shows; A to Z and a search go to the server as sort and keyword. */
    @Test
    public void showList() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        FragmentCollectionList f = openList(main, "Popular shows", FragmentCollectionList.class);
        waitRows(f, "Small Wonders", "Old Maps", "Harbor Tales");
        sort(f, "Title A-Z");
        waitRows(f, "Harbor Tales", "Old Maps", "Small Wonders");
        search(f, "map");
        waitRows(f, "Old Maps");
    }

    /** E3: "Trending now": a row tap plays the list from that row, the header's Play from the top, Shuffle shuffles. */
    @Test
    public void trackListPlays() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        FragmentContentItemList f = openList(main, "Trending now", FragmentContentItemList.class);
        tap(waitText(f.getView(), R.id.tvTitle, "City After Rain"));
        waitFor("tapped row playing", 8000, () -> "City After Rain".equals(nowPlaying(main)));
        main.getMediaManager().withQueue(q -> assertEquals(rows(f).size(), q.size));
        click(f.getView().findViewById(R.id.previousButton));
        waitFor("first row playing", 8000, () -> rows(f).get(0).equals(nowPlaying(main)));
        click(f.getView().findViewById(R.id.nextButton));
        waitFor("shuffle on", 8000, () -> main.getMediaManager().getPlaybackState().isShuffleEnabled());
    }

    /** E4: "New artists": newest first; a tap opens the artist page. */
    @Test
    public void artistList() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        ArtistListFragment f = openList(main, "New artists", ArtistListFragment.class);
        waitRows(f, "Maya Stone", "The Red Lanterns", "Blue Harbor Trio", "Little Songbirds");
        tap(text(f.getView(), R.id.tvTitle, "Maya Stone"));
        waitFor("artist page", 8000, () -> fragment(main, ArtistFragment.class) != null);
    }

    /** E5: "Categories": the sort key and the search text reach the server as sort and keyword. */
    @Test
    public void categoryList() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        CategoryListFragment f = openList(main, "Categories", CategoryListFragment.class);
        sort(f, "Title A-Z");
        waitRows(f, "Jazz", "Kids Songs", "Rock", "Stories");
        search(f, "roc");
        waitRows(f, "Rock");
    }

    /** The titles of the list's sort menu, in order. */
    static List<String> sortTitles(EndlessListFragment f) {
        click(f.getView().findViewById(R.id.sortButton));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < popup.getMenu().size(); i++) out.add(String.valueOf(popup.getMenu().getItem(i).getTitle()));
        popup.dismiss();
        return out;
    }

    /** E6: a category's "New releases" (default sort "new", not among the list's keys) still offers it after its view is made again. */
    @Test
    public void defaultSortAfterViewRecreated() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        tap(waitText(main.getWindow().getDecorView(), 0, "Rock"));
        waitFor("category page", 8000, () -> fragment(main, CategoryFragment.class) != null);
        TextView title = waitText(fragment(main, CategoryFragment.class).getView(), R.id.title, "New releases");
        click(((View) title.getParent()).findViewById(R.id.moreButton));
        waitFor("releases", 8000, () -> fragment(main, FragmentCollectionList.class) != null && !rows(fragment(main, FragmentCollectionList.class)).isEmpty());
        FragmentCollectionList f = fragment(main, FragmentCollectionList.class);
        List<String> sorts = sortTitles(f);
        assertTrue(sorts.toString(), sorts.contains("Recently added"));
        tap(waitText(f.getView(), 0, "Night Lights"));
        waitFor("album page", 8000, () -> fragment(main, FragmentCollection.class) != null);
        back(main);
        waitFor("releases again", 8000, () -> fragment(main, FragmentCollectionList.class) != null && fragment(main, FragmentCollectionList.class).getView() != null
                && !rows(fragment(main, FragmentCollectionList.class)).isEmpty());
        assertEquals(sorts, sortTitles(fragment(main, FragmentCollectionList.class)));
    }

    static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }
}
