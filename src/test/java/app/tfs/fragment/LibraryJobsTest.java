/*
 * Robolectric tests of the library tab. openLibrary and podcastTab pick the tab and wait until its
 * menu has rows. menu() forces the RecyclerView to lay out very tall so every row exists, and
 * reads the rows into an ordered title-to-count map; clickMenu and openRow click a row and wait
 * for the opened fragment to show an expected text, read through texts(). Each test logs in, seeds
 * server state with blocking TfsApi calls, checks what the screens show, and undoes those server
 * changes in finally blocks so later tests start from the seed state.
 */
package app.tfs.fragment;

import static app.tfs.AppHarness.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.tfs.R;
import app.tfs.activity.ActivityMain;
import app.tfs.api.ApiClient;
import app.tfs.api.TfsApi;
import app.tfs.menu.ContextMenuJobsTest;
import app.tfs.ui.DownloadedFragment;
import app.tfs.ui.SearchFragment;
import com.google.android.material.tabs.TabLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Library tab jobs (jobs.md B1-B9), each after a login with the seed user solo; server changes are undone. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    static LibraryFragment openLibrary(ActivityMain main) {
        main.getBottomNavigation().setSelectedItemId(R.id.navigation_library);
        waitFor("library", 5000, () -> fragment(main, LibraryFragment.class) != null);
        LibraryFragment lib = fragment(main, LibraryFragment.class);
        // Waits for the "Songs" row and not just the fragment, so callers reading counts find rows
        // that are already bound.
        waitFor("menu", 5000, () -> menu(lib, R.id.recyclerMusic).containsKey("Songs"));
        return lib;
    }

    static void podcastTab(LibraryFragment lib) {
        TabLayout tabs = lib.getView().findViewById(R.id.mediaTabs);
        // Tab index 1 is the podcast tab, as the wait for "Subscribed" in the podcast list
        // requires; the idle lets the switch settle before polling.
        tabs.getTabAt(1).select();
        idle(300);
        waitFor("podcast menu", 5000, () -> menu(lib, R.id.recyclerPodcast).containsKey("Subscribed"));
    }

    /** Row title to its count (or "" without one, or the tile title for tiles), in order, the list laid out tall. */
    static Map<String, String> menu(LibraryFragment lib, int recyclerId) {
        RecyclerView rv = lib.getView().findViewById(recyclerId);
        // A RecyclerView binds children only for rows within its laid-out height; measuring and
        // laying it out at exactly 480 by 20000 pixels makes every menu row a child, so the loop
        // covers rows below the screen too.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 20000);
        Map<String, String> out = new LinkedHashMap<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView title = row.findViewById(R.id.title), count = row.findViewById(R.id.count);
            // Rows with both views map title to count text, or to "" when the count view is
            // hidden; tiles and headings map their first text to "". The LinkedHashMap keeps
            // screen order for keys and values, and a repeated title overwrites its earlier value
            // while keeping its first position.
            if (title != null && count != null) out.put(title.getText().toString(), count.isShown() ? count.getText().toString() : "");
            else out.put(firstText(row), "");
        }
        return out;
    }

    static void clickMenu(LibraryFragment lib, int recyclerId, String title) {
        // Called only for its layout side effect, so the row sought is among the children scanned
        // below.
        menu(lib, recyclerId);
        RecyclerView rv = lib.getView().findViewById(recyclerId);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.title);
            if (t != null && title.equals(t.getText().toString())) {
                // The click goes to the row's container view, not to its title text.
                click(rv.getChildAt(i).findViewById(R.id.container));
                return;
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    /** Every text shown in the view. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A hidden view drops its whole subtree, so the list holds only what is on screen, in
        // depth-first order.
        if (!v.isShown()) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Opens a library row and waits for the screen it opens to show the title. */
    static <F extends androidx.fragment.app.Fragment> List<String> openRow(ActivityMain main, LibraryFragment lib, int recyclerId,
            String row, Class<F> screen, String shows) {
        clickMenu(lib, recyclerId, row);
        waitFor(row + " screen", 5000, () -> fragment(main, screen) != null);
        F f = fragment(main, screen);
        try {
            // On timeout the error is rethrown with every text the screen did show, which makes a
            // wrong or renamed row visible in the failure.
            waitFor(shows, 5000, () -> texts(f.getView()).contains(shows));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " in " + texts(f.getView()));
        }
        // Read once more after the wait, so the returned list includes everything loaded by then
        // for the callers' absence checks.
        return texts(f.getView());
    }

    /** B1: counts of the music and podcast menus are the server's library counts, downloads counted locally; recently added and up next follow. */
    @Test
    public void b1LibraryCounts() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        TfsApi api = ApiClient.getApi(main);
        try {
            // Worked example: one song (1001), one album (302), one show subscription (312) and a
            // downloaded track (1006) give music counts Songs 1, Albums 1, Artists 0, Playlists 0,
            // Downloaded 1, then the recently added heading and its "Lantern Light" tile; podcast
            // Downloaded stays 0 since the download is music.
            api.addToLibrary("music", "content", 1001L).blockingGet();
            api.addToLibrary("music", "collection", 302L).blockingGet();
            api.subscribeTile("podcast", 312L).blockingGet();
            downloaded(main, api.getTileById("music", 1006).blockingGet());
            LibraryFragment lib = openLibrary(main);
            Map<String, String> music = menu(lib, R.id.recyclerMusic);
            assertEquals(List.of("1", "1", "0", "0", "1"), new ArrayList<>(music.values()).subList(0, 5));
            assertEquals(List.of("Songs", "Albums", "Artists", "Playlists", "Downloaded", "Recently added", "Lantern Light"), new ArrayList<>(music.keySet()));
            podcastTab(lib);
            Map<String, String> podcast = menu(lib, R.id.recyclerPodcast);
            assertEquals("1", podcast.get("Subscribed"));
            assertEquals("0", podcast.get("Downloaded"));
            assertTrue(podcast.toString(), new ArrayList<>(podcast.keySet()).containsAll(List.of("Up next", "The Map That Lied")));
        } finally {
            api.removeFromLibrary("music", "content", 1001L).blockingGet();
            api.removeFromLibrary("music", "collection", 302L).blockingGet();
            api.unsubscribeTile("podcast", 312L).blockingGet();
        }
    }

    /** B1: the counts follow library and follow changes made from menus elsewhere in the app, with no pull to refresh. */
    @Test
    @Config(qualifiers = "w480dp-h2400dp")
    public void b1CountsFollowChangesMadeElsewhere() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        TfsApi api = ApiClient.getApi(main);
        try {
            LibraryFragment lib = openLibrary(main);
            // Starts from zero Songs, Albums, Artists and Playlists; items are then added and an
            // artist followed through context menus on the music tab, and returning to the library
            // must show 1, 1, 1, 0 with no pull to refresh.
            assertEquals(List.of("0", "0", "0", "0"), new ArrayList<>(menu(lib, R.id.recyclerMusic).values()).subList(0, 4));
            main.getBottomNavigation().setSelectedItemId(R.id.navigation_music);
            idle(300);
            ContextMenuJobsTest.choose(main, ContextMenuJobsTest.openMenu(main, "Lantern Light"), "Add to library");
            ContextMenuJobsTest.choose(main, ContextMenuJobsTest.openMenu(main, "Night Lights"), "Add to library");
            ContextMenuJobsTest.choose(main, ContextMenuJobsTest.openMenu(main, "Blue Harbor Trio"), "Follow artist");
            waitFor("server follows", 5000, () -> server().follows(11, 202));
            main.getBottomNavigation().setSelectedItemId(R.id.navigation_library);
            waitFor("counts follow", 8000, () -> List.of("1", "1", "1", "0").equals(new ArrayList<>(menu(lib, R.id.recyclerMusic).values()).subList(0, 4)));
        } finally {
            // Removes by server id the song, album and artist that the menus added by title.
            api.removeFromLibrary("music", "content", 1001L).blockingGet();
            api.removeFromLibrary("music", "collection", 301L).blockingGet();
            api.unfollowArtist("music", 202L).blockingGet();
        }
    }

    /** B2: Songs lists the songs in the profile's library. */
    @Test
    public void b2SongsInLibrary() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        TfsApi api = ApiClient.getApi(main);
        try {
            api.addToLibrary("music", "content", 1005L).blockingGet();
            List<String> shown = openRow(main, openLibrary(main), R.id.recyclerMusic, "Songs", FragmentContentItemList.class, "Slow Tide");
            // The absent song shows the list is the library's songs and not the whole catalogue;
            // the later tests make the same check for albums, artists, playlists, shows and
            // episodes.
            assertFalse(shown.contains("Harbor Blues"));
        } finally {
            api.removeFromLibrary("music", "content", 1005L).blockingGet();
        }
    }

    /** B3: Albums lists the albums in the profile's library. */
    @Test
    public void b3AlbumsInLibrary() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        TfsApi api = ApiClient.getApi(main);
        try {
            api.addToLibrary("music", "collection", 301L).blockingGet();
            List<String> shown = openRow(main, openLibrary(main), R.id.recyclerMusic, "Albums", FragmentCollectionList.class, "Night Lights");
            assertFalse(shown.contains("Harbor Sessions"));
        } finally {
            api.removeFromLibrary("music", "collection", 301L).blockingGet();
        }
    }

    /** B4: Artists lists the artists the profile follows. */
    @Test
    public void b4ArtistsInLibrary() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        TfsApi api = ApiClient.getApi(main);
        try {
            api.followArtist("music", 203L).blockingGet();
            List<String> shown = openRow(main, openLibrary(main), R.id.recyclerMusic, "Artists", ArtistListFragment.class, "Maya Stone");
            assertFalse(shown.contains("The Red Lanterns"));
        } finally {
            api.unfollowArtist("music", 203L).blockingGet();
        }
    }

    /** B5: Playlists lists the playlists in the profile's library. */
    @Test
    public void b5PlaylistsInLibrary() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        TfsApi api = ApiClient.getApi(main);
        try {
            api.addToLibrary("music", "playlist", 502L).blockingGet();
            List<String> shown = openRow(main, openLibrary(main), R.id.recyclerMusic, "Playlists", PlaylistListFragment.class, "Evening Jazz");
            assertFalse(shown.contains("Rock Essentials"));
        } finally {
            api.removeFromLibrary("music", "playlist", 502L).blockingGet();
        }
    }

    /** B6: Subscribed lists the shows the profile subscribes to. */
    @Test
    public void b6SubscribedPodcasts() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        TfsApi api = ApiClient.getApi(main);
        try {
            api.subscribeTile("podcast", 311L).blockingGet();
            LibraryFragment lib = openLibrary(main);
            podcastTab(lib);
            List<String> shown = openRow(main, lib, R.id.recyclerPodcast, "Subscribed", FragmentCollectionList.class, "Small Wonders");
            assertFalse(shown.contains("Old Maps"));
        } finally {
            api.unsubscribeTile("podcast", 311L).blockingGet();
        }
    }

    /** B7: In progress lists the episodes started and not finished. */
    @Test
    public void b7PodcastsInProgress() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        TfsApi api = ApiClient.getApi(main);
        try {
            // A stream log for episode 1102 puts it in progress; the finally block posts a second
            // log for the same episode with zeroes to take it out again.
            api.postStreamLog(1102, 2, 2L, "test", "2024-01-01 10:00:00", 0).blockingAwait();
            LibraryFragment lib = openLibrary(main);
            podcastTab(lib);
            List<String> shown = openRow(main, lib, R.id.recyclerPodcast, "In progress", FragmentContentItemList.class, "The Life of a Raindrop");
            assertFalse(shown.contains("Tiny Magnets"));
        } finally {
            api.postStreamLog(1102, 0, 0L, "test", "2024-01-01 10:01:00", 0).blockingAwait();
        }
    }

    /** B8: Downloaded lists the profile's finished downloads of the tab's type. */
    @Test
    public void b8Downloaded() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        downloaded(main, ApiClient.getApi(main).getTileById("music", 1007).blockingGet());
        LibraryFragment lib = openLibrary(main);
        // The count is polled because the download is registered asynchronously after the library
        // opens.
        waitFor("download counted", 5000, () -> "1".equals(menu(lib, R.id.recyclerMusic).get("Downloaded")));
        List<String> shown = openRow(main, lib, R.id.recyclerMusic, "Downloaded", DownloadedFragment.class, "Songs");
        // openRow already waited for "Songs", so indexOf finds it, and the text right after that
        // label must be the count "1".
        assertEquals(shown.toString(), "1", shown.get(shown.indexOf("Songs") + 1));
    }

    /** B9: the search button searches the selected tab's type (podcasts here). */
    @Test
    public void b9SearchButton() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        podcastTab(openLibrary(main));
        // The fragment is looked up again, since podcastTab returns nothing.
        click(fragment(main, LibraryFragment.class).getView().findViewById(R.id.searchButton));
        waitFor("search screen", 5000, () -> fragment(main, SearchFragment.class) != null);
        View search = fragment(main, SearchFragment.class).getView();
        android.widget.TextView input = search.findViewById(R.id.searchInput);
        input.setText("harbor");
        // Simulates the keyboard's search key on the input; the album "Harbor Sessions" must stay
        // out of the results, proving the search was limited to podcasts.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitFor("podcast results", 5000, () -> texts(search.findViewById(R.id.resultsList)).containsAll(List.of("Shows", "Harbor Tales")));
        assertFalse(texts(search.findViewById(R.id.resultsList)).contains("Harbor Sessions"));
    }
}
