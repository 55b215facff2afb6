/*
 * Drives the main activity through the tile context menu under Robolectric. Each test logs in
 * through the harness, opens a row's menu by its shown title, picks an entry, then polls until the
 * player queue, the stored tiles rows or the stub server reflect the action. The helpers run in
 * the order openMenu, then choose, then waitFor on queueIds, row or api. openMenu dismisses any
 * open sheet first, so each call works on a fresh sheet. Queue reads go through the media
 * manager's withQueue callback and wait for it to run.
 */
package app.tfs.menu;

import static app.tfs.AppHarness.*;
import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.tfs.db.DbMain;
import app.tfs.fragment.ArtistFragment;
import app.tfs.fragment.PlaylistListFragment;
import app.tfs.ui.FragmentPlaylist;
import org.robolectric.shadows.ShadowDialog;
import android.view.ViewGroup;
import android.widget.TextView;
import app.tfs.ContextMenuSheet;
import app.tfs.R;
import app.tfs.activity.ActivityMain;
import app.tfs.fragment.FragmentCollection;
import com.zenrirex.rblibv2.rbmedia.PlaybackQueue;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import android.os.Environment;
import org.robolectric.shadows.ShadowEnvironment;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs X1-X9 of the tile context menu, each from the program's start against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class ContextMenuJobsTest {

    @Before
    public void mountStorage() {
        // Downloads need mounted external storage, which Robolectric reports as removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void backOnline() {
        // Some tests switch the network off, so restoring it here keeps the next test from
        // starting offline.
        setOnline(true);
    }

    @Test
    public void trackPlayPlayNextPlayLast() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        choose(main, openMenu(main, "Lantern Light"), "Play");
        // Play puts the chosen track at the head of the queue, so the wait ends once content/1001
        // sits at index 0.
        waitFor("track played", 5000, () -> queueIds(main).indexOf("content/1001") == 0);
        idle(1500);
        choose(main, openMenu(main, "Midnight Ferry"), "Play last");
        waitFor("appended", 5000, () -> queueIds(main, false).contains("content/1003"));
        // Only the user's own items are kept here, because autoplay may add suggestions after
        // them.
        List<String> own = queueIds(main, false);
        assertEquals("last goes after the queued items (autoplay's suggestions stay after it)", "content/1003", own.get(own.size() - 1));
        // The own items must also be the prefix of the full queue, so no suggestion may sit among
        // them.
        assertEquals(own, queueIds(main).subList(0, own.size()));
        pause(main);
        ContextMenuSheet menu = openMenu(main, "Slow Tide");
        // The index is read after the sheet opens and before the choice. For example, with the
        // paused item at index 0, Slow Tide must land at index 1.
        int current = currentIndex(main);
        choose(main, menu, "Play next");
        waitFor("inserted", 5000, () -> queueIds(main, false).contains("content/1005"));
        assertEquals("next goes right after the playing item", current + 1, queueIds(main).indexOf("content/1005"));
    }

    @Test
    public void trackAddToPlaylistOpensThePicker() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        choose(main, openMenu(main, "Harbor Blues"), "Add to playlist");
        waitFor("playlist picker", 5000, () -> fragment(main, PlaylistListFragment.class) != null);
    }

    @Test
    public void addAndRemoveFromLibraryKeptOnServerAndInDatabase() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        choose(main, openMenu(main, "Slow Tide"), "Download");
        // The tiles row for track 1005 exists only after Download, so the in_library checks below
        // have a row to read.
        waitFor("stored row", 5000, () -> row(main, "content", 1005, "in_library") != null);
        choose(main, openMenu(main, "Slow Tide"), "Add to library");
        // The server side is checked by title text in the library listing, and the local flag is
        // checked separately, so both must agree.
        waitFor("server library", 5000, () -> api(main, "GET", "api/v3/music/library").contains("Slow Tide"));
        waitFor("database flag", 5000, () -> "1".equals(row(main, "content", 1005, "in_library")));
        choose(main, openMenu(main, "Slow Tide"), "Remove from library");
        waitFor("server removal", 5000, () -> !api(main, "GET", "api/v3/music/library").contains("Slow Tide"));
        waitFor("database flag cleared", 5000, () -> "0".equals(row(main, "content", 1005, "in_library")));
    }

    @Test
    public void downloadRetryCancelDownloadAllDelete() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        choose(main, openMenu(main, "Sing Along"), "Download");
        // The album's row must exist and both of its tracks, 1007 and 1008, must be complete.
        waitFor("album and tracks stored", 10000, () -> row(main, "collection", 304, "download_status") != null
                && "complete".equals(row(main, "content", 1007, "download_status")) && "complete".equals(row(main, "content", 1008, "download_status")));
        idle(1000);
        // Forcing the album's status to error makes the sheet offer the failure entries asserted
        // next.
        setColumn(main, "collection", 304, "download_status", "error");
        ContextMenuSheet failed = openMenu(main, "Sing Along");
        assertTrue(entries(failed).containsAll(List.of("Retry download", "Cancel download")));
        choose(main, failed, "Retry download");
        // Any status other than error counts as the retry having been taken up.
        waitFor("requested again", 5000, () -> !"error".equals(row(main, "collection", 304, "download_status")));
        waitFor("downloaded", 10000, () -> "complete".equals(row(main, "content", 1008, "download_status")));
        // Deleting track 1008's row directly leaves the album partly stored, which is the case
        // Download all has to fill in.
        main.getContentResolver().delete(DbMain.TableName.tiles.getUri(), "id = ? AND type = ?", new String[] {"1008", "content"});
        choose(main, openMenu(main, "Sing Along"), "Download all");
        waitFor("missing track stored again", 8000, () -> row(main, "content", 1008, "download_status") != null);
        choose(main, openMenu(main, "Sing Along"), "Delete download");
        // row returns null once the album's row is gone.
        waitFor("rows removed", 5000, () -> row(main, "collection", 304, "download_status") == null);
    }

    @Test
    public void goToAlbumViewArtistOrPickOne() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        // Stone Road has two artists, so View artists opens a second sheet listing them instead of
        // going to an artist screen.
        choose(main, openMenu(main, "Stone Road"), "View artists");
        // The picker replaces the menu under the same context_menu tag, so sheet() returns it.
        ContextMenuSheet picker = sheet(main);
        assertEquals(List.of("Maya Stone", "The Red Lanterns"), entries(picker));
        choose(main, picker, "Maya Stone");
        waitFor("artist screen", 5000, () -> fragment(main, ArtistFragment.class) != null);
        back(main);
        choose(main, openMenu(main, "Lantern Light"), "Go to album");
        // The album screen must show collection 301 of type music, so landing on any other album
        // fails.
        waitFor("album screen", 5000, () -> fragment(main, FragmentCollection.class) != null
                && fragment(main, FragmentCollection.class).isSameCollection(new app.tfs.model.TfsTile("music", "collection", 301)));
    }

    @Test
    public void albumShufflePlayNextPlayLast() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        choose(main, openMenu(main, "Harbor Sessions"), "Shuffle play");
        // Shuffle order is unknown, so only the presence of both Harbor Sessions tracks is
        // checked.
        waitFor("album queued", 8000, () -> queueIds(main, false).containsAll(List.of("content/1004", "content/1005")));
        idle(1500);
        // n counts the own items before appending, with suggestions left out.
        int n = queueIds(main, false).size();
        choose(main, openMenu(main, "Sing Along"), "Play this album last");
        // Sing Along has two tracks, so the own items grow from n to n + 2, for example from 2 to
        // 4.
        waitFor("appended", 8000, () -> queueIds(main, false).size() == n + 2);
        List<String> last = queueIds(main, false);
        assertEquals(List.of("content/1007", "content/1008"), last.subList(last.size() - 2, last.size()));
        pause(main);
        ContextMenuSheet menu = openMenu(main, "Night Lights");
        int current = currentIndex(main);
        choose(main, menu, "Play this album next");
        // Night Lights adds three more tracks, so the count reaches n + 5.
        waitFor("inserted", 8000, () -> queueIds(main, false).size() == n + 5);
        List<String> q = queueIds(main, true);
        // The full queue is used here because current was read from it. For example, current 1
        // means the three tracks fill positions 2 to 4.
        assertEquals(List.of("content/1001", "content/1002", "content/1003"), q.subList(current + 1, current + 4));
    }

    @Test
    public void artistShuffleFollowView() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        choose(main, openMenu(main, "Blue Harbor Trio"), "Shuffle play");
        waitFor("artist's tracks queued", 8000, () -> queueIds(main).containsAll(List.of("content/1004", "content/1005")));
        choose(main, openMenu(main, "Blue Harbor Trio"), "Follow artist");
        // The follow state is read back as text from the artist endpoint's JSON.
        waitFor("followed on server", 5000, () -> api(main, "GET", "api/v3/music/artist/202").contains("\"followed\":true"));
        // Once the artist is followed, the entry's label becomes Following plus the artist name,
        // and choosing that entry unfollows.
        choose(main, openMenu(main, "Blue Harbor Trio"), "Following Blue Harbor Trio");
        waitFor("unfollowed on server", 5000, () -> api(main, "GET", "api/v3/music/artist/202").contains("\"followed\":false"));
        choose(main, openMenu(main, "Blue Harbor Trio"), "View artist");
        waitFor("artist screen", 5000, () -> fragment(main, ArtistFragment.class) != null);
    }

    @Test
    public void playlistEditAndDelete() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        // Creates the playlist on the server with track 1001, so the refresh below brings it into
        // the dashboard.
        api(main, "POST", "api/v3/music/playlist?name=Road%20Trip&content%5B%5D=1001");
        swipeRefresh(main);
        choose(main, openMenu(main, "Road Trip"), "Edit");
        waitFor("playlist in edit mode", 5000, () -> fragment(main, FragmentPlaylist.class) != null && fragment(main, FragmentPlaylist.class).isEditMode());
        back(main);
        choose(main, openMenu(main, "Road Trip"), "Delete");
        // Delete asks for confirmation, and the positive button of the latest dialog confirms it.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("deleted on server", 5000, () -> !api(main, "GET", "api/v3/music/playlist?mine=1").contains("Road Trip"));
    }

    @Test
    public void copyLinkPutsTheAppLinkOnTheClipboard() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        choose(main, openMenu(main, "Night Lights"), "Copy link");
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link names collection 301, the same album that Go to album reached from Lantern
        // Light.
        assertEquals("https://media.example/app/music/collection/301", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void offlineSheetHidesNetworkEntries() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        choose(main, openMenu(main, "Night Lights"), "Download");
        // The album download counts as done once its track 1003 is complete.
        waitFor("downloaded", 10000, () -> "complete".equals(row(main, "content", 1003, "download_status")));
        // The sheet from Download is closed before the navigation clicks below.
        dismissSheet(main);
        setOnline(false);
        // withText takes the first shown match and lastText the last one in tree order, so the two
        // clicks hit different views when Downloaded appears more than once.
        click(clickableParent(withText(main.getWindow().getDecorView(), "Downloaded")));
        click(clickableParent(lastText(main.getWindow().getDecorView(), "Downloaded")));
        List<String> offline = entries(openMenu(main, "Night Lights"));
        // Entries that need the network are gone offline, while the local entries stay.
        assertFalse(offline.contains("Add to library"));
        assertFalse(offline.contains("Add to playlist"));
        assertTrue(offline.containsAll(List.of("Shuffle play", "Delete download")));
    }

    // ---------------------------------------------------------------- helpers

    /** One stub-server call with the app's own token; the response body. */
    static String api(ActivityMain main, String method, String path) {
        // The request has no body for every method, POST included, so parameters travel in the
        // path's query string.
        try {
            java.net.http.HttpRequest req = java.net.http.HttpRequest.newBuilder(java.net.URI.create(server().baseUrl() + path))
                    .header("Authorization", "Bearer " + main.getMyApp().getAppState().token.get())
                    .header("Accept", "application/json")
                    .method(method, java.net.http.HttpRequest.BodyPublishers.noBody()).build();
            // A new client is made for each call, and the body is returned whatever the status
            // code is.
            return java.net.http.HttpClient.newHttpClient().send(req, java.net.http.HttpResponse.BodyHandlers.ofString()).body();
        } catch (Exception e) {
            // Checked failures become unchecked, so callers inside waitFor lambdas need no try
            // block.
            throw new IllegalStateException(e);
        }
    }

    /** A column of the stored tiles row for the profile, or null when there is no row. */
    static String row(ActivityMain main, String type, long id, String column) {
        // The row is matched on both id and type, so a track and an album with the same id are
        // never confused.
        try (Cursor c = main.getContentResolver().query(DbMain.TableName.tiles.getUri(), new String[] {column},
                "id = ? AND type = ?", new String[] {String.valueOf(id), type}, null)) {
            // String.valueOf turns a NULL column into the text "null", so a null return means only
            // that no row matched. A present row with an unset in_library still passes the != null
            // wait.
            return c != null && c.moveToFirst() ? String.valueOf(c.getString(0)) : null;
        }
    }

    /**
     * Writes one column of the matched tiles row through the content resolver. If no row matches,
     * nothing changes.
     */
    static void setColumn(ActivityMain main, String type, long id, String column, String value) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        main.getContentResolver().update(DbMain.TableName.tiles.getUri(), v, "id = ? AND type = ?", new String[] {String.valueOf(id), type});
    }

    /** Pauses from the mini player: the stub's tracks last 4 s, and the current item must stay while the queue changes. */
    static void pause(ActivityMain main) {
        // Playback must have started before the play/pause button is tapped, so this waits up to 8
        // s first.
        waitFor("playing", 8000, () -> main.getMediaManager().getPlaybackState().isPlaying());
        click(main.findViewById(R.id.ivPlayPause));
        waitFor("paused", 3000, () -> !main.getMediaManager().getPlaybackState().isPlaying());
    }

    static int currentIndex(ActivityMain main) {
        // The one-slot array lets the callback write the index. -1 means not yet read, so the wait
        // ends once the callback has run.
        int[] at = {-1};
        main.getMediaManager().withQueue((PlaybackQueue q) -> at[0] = q.getCurrentIndex());
        waitFor("queue", 3000, () -> at[0] >= 0);
        return at[0];
    }

    /** Pulls the music dashboard to refresh, as a user would. */
    static void swipeRefresh(ActivityMain main) {
        // Waits for the dashboard to show Night Lights, then calls the layout's private listener
        // through reflection, because setting the refreshing state in code does not fire
        // onRefresh.
        SwipeRefreshLayout r = main.getWindow().getDecorView().findViewById(R.id.swipeRefresh);
        waitFor("dashboard", 8000, () -> shownText(main.getWindow().getDecorView(), "Night Lights") != null);
        try {
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(r)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        idle(1000);
    }


    /** Opens the context menu of the row showing title (its menu button, else a long press); returns the sheet. */
    public static ContextMenuSheet openMenu(ActivityMain main, String title) {
        // Dismissing first keeps sheet() below from returning a stale sheet.
        dismissSheet(main);
        waitFor(title, 8000, () -> shownText(main.getWindow().getDecorView(), title) != null);
        View row = shownText(main.getWindow().getDecorView(), title);
        View menu = null;
        // Walks from the title view toward the root. The first ancestor whose subtree holds a
        // shown menu button wins. Otherwise the first long-clickable ancestor is long-pressed and
        // the walk stops.
        for (View p = row; p != null && menu == null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            View b = p.findViewById(R.id.btnMenu);
            if (b != null && b.isShown()) menu = b;
            else if (p.isLongClickable()) { p.performLongClick(); idle(100); break; }
        }
        if (menu != null) click(menu);
        // The sheet must have its view before its rows can be read or clicked.
        waitFor("menu sheet", 5000, () -> sheet(main) != null && sheet(main).getView() != null);
        idle(100);
        return sheet(main);
    }

    static ContextMenuSheet sheet(ActivityMain main) {
        return (ContextMenuSheet) main.getSupportFragmentManager().findFragmentByTag("context_menu");
    }

    static void dismissSheet(ActivityMain main) {
        ContextMenuSheet s = sheet(main);
        if (s != null) {
            s.dismissAllowingStateLoss();
            idle(100);
        }
    }

    /** The entry titles the sheet shows. */
    static List<String> entries(ContextMenuSheet sheet) {
        List<String> out = new ArrayList<>();
        // Only the rows the recycler has laid out are listed.
        ViewGroup rows = sheet.getView().findViewById(R.id.recycler);
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return out;
    }

    public static void choose(ActivityMain main, ContextMenuSheet sheet, String entry) {
        ViewGroup rows = sheet.getView().findViewById(R.id.recycler);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The whole title must match exactly, not just a prefix.
            if (entry.contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText())) {
                click(rows.getChildAt(i));
                idle(300);
                return;
            }
        }
        // On a miss the failure lists every entry the sheet does show.
        fail("no entry " + entry + " in " + entries(sheet));
    }

    /** Identifiers of the player's queue, in queue order. */
    static List<String> queueIds(ActivityMain main) {
        return queueIds(main, true);
    }

    /** As queueIds, autoplay's suggestions left out unless withSuggestions. */
    static List<String> queueIds(ActivityMain main, boolean withSuggestions) {
        List<String> ids = new ArrayList<>();
        boolean[] done = {false};
        main.getMediaManager().withQueue((PlaybackQueue q) -> {
            // An item is dropped only when it is a TfsMediaSource with fromReccomended set. Items
            // of other kinds are always kept.
            for (int i = 0; i < q.size; i++) {
                if (withSuggestions || !(q.getItem(i) instanceof app.tfs.media.TfsMediaSource && ((app.tfs.media.TfsMediaSource) q.getItem(i)).fromReccomended)) {
                    ids.add(q.getItem(i).getIdentifier());
                }
            }
            done[0] = true;
        });
        // withQueue runs its callback later, so the list is returned only after done is set.
        waitFor("queue", 3000, () -> done[0]);
        return ids;
    }

    /**
     * Climbs from v, v included, to the nearest clickable ancestor, and returns null when there is
     * none.
     */
    static View clickableParent(View v) {
        while (v != null && !v.isClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v;
    }

    /** The last shown view with this text. */
    static View lastText(View v, String text) {
        // Later matches in the depth-first walk replace earlier ones, so a matching parent gives
        // way to any matching descendant.
        View found = v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()) ? v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = lastText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) found = t;
            }
        }
        return found;
    }

    static TextView shownText(View v, String text) {
        // Only shown views with id title or tvTitle can match, and the first one in depth-first
        // order wins.
        if (v instanceof TextView && v.isShown() && (v.getId() == R.id.title || v.getId() == R.id.tvTitle) && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = shownText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** A menu made on a screen with no player (the startup screen) shows nothing when a tile is clicked. */
    @Test
    public void tileClickWithoutAPlayerShowsNothing() {
        app.tfs.activity.ActivityStartup a = start(app.tfs.activity.ActivityStartup.class, null).get();
        app.tfs.model.TfsTile song = new app.tfs.model.TfsTile();
        song.type = "content";
        song.content_type = "music";
        song.title = "Stone Road";
        // The menu is built on the startup activity and clicked with a bare music track tile. No
        // sheet may appear under the context_menu tag.
        new TileContextMenu(a).onItemClicked(song);
        idle(300);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("context_menu"));
    }
}
