package app.tfs.ui;

import static app.tfs.AppHarness.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.tfs.R;
import app.tfs.activity.ActivityMain;
import app.tfs.api.ApiClient;
import app.tfs.api.TfsApi;
import app.tfs.fragment.FragmentCollection;
import app.tfs.fragment.LibraryFragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search jobs (jobs.md Q1-Q7), each opened from the library tab after a login with a seed user. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /** Logs in as solo and opens search from the library tab's search button. */
    public static SearchFragment openSearch(ActivityMain main) {
        main.getBottomNavigation().setSelectedItemId(R.id.navigation_library);
        waitFor("library", 5000, () -> fragment(main, LibraryFragment.class) != null);
        View lib = fragment(main, LibraryFragment.class).getView();
        waitFor("search enabled", 5000, () -> lib.findViewById(R.id.searchButton).isEnabled());
        click(lib.findViewById(R.id.searchButton));
        waitFor("search screen", 5000, () -> fragment(main, SearchFragment.class) != null);
        return fragment(main, SearchFragment.class);
    }

    /** Types a query and presses the keyboard's search key, then waits for result rows. */
    public static List<String> search(SearchFragment f, String query) {
        AutoCompleteTextView input = f.getView().findViewById(R.id.searchInput);
        input.setText(query);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(100);
        TextView empty = f.getView().findViewById(R.id.emptyTitle);
        waitFor("results of " + query, 5000, () -> !rows(f).isEmpty()
                || (((View) empty.getParent()).isShown() && empty.getText().toString().equals(f.getString(R.string.no_results))));
        return rows(f);
    }

    /** The first text of every row of the results list, laid out tall so all bound rows are there. */
    public static List<String> rows(SearchFragment f) {
        RecyclerView rv = f.getView().findViewById(R.id.resultsList);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 20000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            String t = firstText(rv.getChildAt(i));
            if (t != null) out.add(t);
        }
        return out;
    }

    static View rowWithText(SearchFragment f, String text) {
        rows(f);
        RecyclerView rv = f.getView().findViewById(R.id.resultsList);
        for (int i = 0; i < rv.getChildCount(); i++) if (text.equals(firstText(rv.getChildAt(i)))) return rv.getChildAt(i);
        throw new AssertionError("no row " + text + " in " + rows(f));
    }

    /** The filter pill with the given text (the pill row laid out wide so every pill is there). */
    static View pill(SearchFragment f, String text) {
        RecyclerView rv = f.getView().findViewById(R.id.filterList);
        rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 4000, 200);
        for (int i = 0; i < rv.getChildCount(); i++) if (text.equals(firstText(rv.getChildAt(i)))) return rv.getChildAt(i).findViewById(R.id.button);
        throw new AssertionError("no pill " + text);
    }

    /** Q1: the library's search button opens search for the selected tab, online with the offline-only switch off. */
    @Test
    public void q1OpenSearchFromLibrary() {
        SearchFragment f = openSearch(loginToMain("solo@example.com", "listen123"));
        assertFalse(((CompoundButton) f.getView().findViewById(R.id.offlineSwitch)).isChecked());
        assertEquals(f.getString(R.string.find_what_you_love), ((TextView) f.getView().findViewById(R.id.emptyTitle)).getText().toString());
    }

    /** Q2: typing shows the server's suggestions after the debounce; picking one runs the search. */
    @Test
    public void q2SuggestionsWhileTyping() {
        SearchFragment f = openSearch(loginToMain("solo@example.com", "listen123"));
        AutoCompleteTextView input = f.getView().findViewById(R.id.searchInput);
        input.setText("harb");
        idle(100);
        assertEquals(0, input.getAdapter().getCount());
        waitFor("suggestions", 5000, () -> input.getAdapter().getCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < input.getAdapter().getCount(); i++) titles.add((String) input.getAdapter().getItem(i));
        assertEquals("Harbor Sessions", titles.get(0));
        assertTrue(titles.contains("Harbor Blues") && titles.contains("Blue Harbor Trio"));
        input.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitFor("results", 5000, () -> rows(f).contains("Harbor Sessions"));
        assertEquals("Harbor Sessions", input.getText().toString());
    }

    /** Q3: the top filter groups up to five matches by kind under headers, in artist, album, song, playlist order. */
    @Test
    public void q3TopResultsGroupedByKind() {
        SearchFragment f = openSearch(loginToMain("solo@example.com", "listen123"));
        List<String> rows = search(f, "Paper");
        waitFor("albums and songs", 5000, () -> rows(f).contains("Songs"));
        assertEquals(List.of("Albums", "Paper Moon", "Songs", "Paper Moon"), rows(f));
        List<String> rock = search(f, "r");
        assertTrue(rock.toString(), rock.indexOf("Artists") < rock.indexOf("Albums") && rock.indexOf("Albums") < rock.indexOf("Songs")
                && rock.indexOf("Songs") < rock.indexOf("Playlists"));
        assertEquals(5, rock.indexOf("Playlists") - rock.indexOf("Songs") - 1);
    }

    /** Q4: a kind's pill gives that kind's page of results, and scrolling to the end fetches the next page. */
    @Test
    public void q4FilteredResultsWithLoadMore() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        TfsApi api = ApiClient.getApi(main);
        List<Long> made = new ArrayList<>();
        try {
            for (int i = 1; i <= 23; i++) made.add(api.createPlaylist("music", "Zebra mix " + i, new ArrayList<>()).blockingGet().id);
            SearchFragment f = openSearch(main);
            search(f, "zebra");
            click(pill(f, "Playlists"));
            try {
                waitFor("first page", 5000, () -> rows(f).size() >= 20 && rows(f).get(0).startsWith("Zebra mix"));
            } catch (AssertionError e) {
                throw new AssertionError(e.getMessage() + " " + rows(f));
            }
            waitFor("second page", 5000, () -> rows(f).stream().filter(t -> t.startsWith("Zebra mix")).count() == 23);
            assertEquals(23, rows(f).stream().distinct().count());
        } finally {
            for (Long id : made) api.deleteTile("music", id).blockingGet();
        }
    }

    /** Q5: with the offline-only switch on, search looks only at the profile's downloaded tiles. */
    @Test
    public void q5OfflineOnlySearch() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        TfsApi api = ApiClient.getApi(main);
        downloaded(main, api.getTileById("music", 1002).blockingGet());
        SearchFragment f = openSearch(main);
        click(f.getView().findViewById(R.id.offlineRow));
        assertTrue(((CompoundButton) f.getView().findViewById(R.id.offlineSwitch)).isChecked());
        assertEquals(List.of("Songs", "City After Rain"), search(f, "rain"));
        click(pill(f, "Songs"));
        waitFor("songs page", 5000, () -> rows(f).equals(List.of("City After Rain")));
        assertEquals(List.of("City After Rain"), rows(f));
    }

    /** Q6: searches are remembered per profile (newest first, at most ten); a tap searches again, the button removes one. */
    @Test
    public void q6RecentSearches() {
        SearchFragment f = openSearch(loginToMain("solo@example.com", "listen123"));
        for (int i = 0; i < 11; i++) search(f, "q" + i);
        search(f, "lantern");
        ActivityMain main = (ActivityMain) f.requireActivity();
        main.getOnBackPressedDispatcher().onBackPressed();
        idle(300);
        SearchFragment again = openSearch(main);
        List<String> recent = rows(again);
        assertEquals(11, recent.size());
        assertEquals("lantern", recent.get(1));
        assertEquals("q2", recent.get(10));
        click(rowWithText(again, "q5").findViewById(R.id.removeButton));
        assertFalse(rows(again).contains("q5"));
        assertEquals(10, rows(again).size());
        click(rowWithText(again, "lantern"));
        waitFor("search again", 5000, () -> rows(again).contains("Lantern Light"));
    }

    /** Q7: tapping an album result opens the album screen. */
    @Test
    public void q7ResultTapOpensIt() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        SearchFragment f = openSearch(main);
        search(f, "Night Lights");
        click(rowWithText(f, "Night Lights"));
        waitFor("album", 5000, () -> fragment(main, FragmentCollection.class) != null);
    }
}
