/*
 * Drives the playlist features end to end through the real UI under Robolectric, after logging in
 * against the stub server with the harness. Navigation works by finding visible text, climbing to
 * the enclosing RecyclerView row and clicking it, then waiting on fragments, toasts or playback
 * state. The server's side is checked apart from the UI: serverTracks queries the stub server over
 * HTTP with the token the app stored. The device's side is checked by reading the tiles table.
 * Offline cases switch the connection with setOnline and depend on a playlist that was downloaded
 * or stored only in the database first.
 */
package app.tfs.ui;

import static app.tfs.AppHarness.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.tfs.R;
import app.tfs.activity.ActivityMain;
import app.tfs.fragment.PlaylistListFragment;
import com.zenrirex.rblibv2.rbmedia.PlaybackState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Playlist jobs PL1-PL6 (issue 12), run from the login against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class PlaylistJobsTest {

    /** The first shown TextView under root whose text is text, or null. */
    static View text(View root, String text) {
        // A hidden view, whether GONE or INVISIBLE, ends the search for its whole subtree, so text
        // inside hidden containers is never returned.
        if (root.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares characters, so styled or spanned text still matches an equal
        // string.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // The search is depth-first in child order, and the first visible match wins.
                View v = text(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    static View waitText(View root, String text) {
        // Polls for up to 8 seconds for the text, then searches once more to return the view.
        waitFor("\"" + text + "\" shown", 8000, () -> text(root, text) != null);
        return text(root, text);
    }

    /** The list row (child of a RecyclerView) holding view v. */
    static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        // v is now the direct child of the RecyclerView. It must lie inside one, since the climb
        // above has no other stop.
        return v;
    }

    static FragmentPlaylist openFeatured(ActivityMain main, String title) {
        // The heading is searched from the decor view. Its parent holds the section's moreButton,
        // which opens the full list.
        View root = main.getWindow().getDecorView();
        View section = waitText(root, "Featured playlists");
        click(((View) section.getParent()).findViewById(R.id.moreButton));
        waitFor("playlist list", 5000, () -> fragment(main, PlaylistListFragment.class) != null);
        View list = fragment(main, PlaylistListFragment.class).getView();
        // The title's TextView is mapped to its row, and the row is tapped.
        click(row(waitText(list, title)));
        waitFor("playlist screen", 5000, () -> fragment(main, FragmentPlaylist.class) != null);
        return fragment(main, FragmentPlaylist.class);
    }

    static String nowPlaying(ActivityMain main) {
        PlaybackState s = main.getMediaManager().getPlaybackState();
        // Returns null when nothing is loaded. String.valueOf turns a missing title into "null",
        // which no track name equals.
        return s == null || s.getMediaItem() == null ? null : String.valueOf(s.getMediaItem().mediaMetadata.title);
    }

    /** PL1: a public playlist opens with its tracks from the server; play, shuffle and a track tap reach the player. */
    @Test
    public void openPlaylistAndPlay() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        // The four tracks of Rock Essentials are awaited before anything is tapped.
        FragmentPlaylist f = openFeatured(main, "Rock Essentials");
        View v = f.getView();
        for (String track : new String[] {"Stone Road", "Lantern Light", "City After Rain", "Paper Moon"}) waitText(v, track);
        click(v.findViewById(R.id.playButton));
        // The play button is expected to start at the first track, Stone Road.
        waitFor("first track playing", 5000, () -> "Stone Road".equals(nowPlaying(main)));
        click(row(text(v, "City After Rain")));
        waitFor("tapped track playing", 5000, () -> "City After Rain".equals(nowPlaying(main)));
        click(v.findViewById(R.id.shuffleButton));
        // getPlaybackState is not null-checked here, because a track is already playing.
        waitFor("shuffle on", 5000, () -> main.getMediaManager().getPlaybackState().isShuffleEnabled());
    }

    /** Library tab -> Playlists: the list of the profile's library playlists. */
    static PlaylistListFragment openLibraryPlaylists(ActivityMain main) {
        click(main.findViewById(R.id.navigation_library));
        // Lets the tab switch settle before the "Playlists" row is searched.
        idle(300);
        click(row(waitText(main.getWindow().getDecorView(), "Playlists")));
        waitFor("playlist list", 5000, () -> fragment(main, PlaylistListFragment.class) != null);
        return fragment(main, PlaylistListFragment.class);
    }

    /** Taps "Create new playlist" in a list and enters name in the dialog. */
    static void createInDialog(ActivityMain main, PlaylistListFragment list, String name) {
        click(waitText(list.getView(), "Create new playlist"));
        waitFor("create dialog", 5000, () -> fragment(main, app.tfs.fragment.CreatePlaylistDialog.class) != null);
        View d = fragment(main, app.tfs.fragment.CreatePlaylistDialog.class).getView();
        // The name goes into editName and is confirmed with btn_enter.
        type(d.findViewById(R.id.editName), name);
        click(d.findViewById(R.id.btn_enter));
    }

    /** Opens the context menu of a track row on the playlist screen and taps "Add to playlist"; returns the picker. */
    static PlaylistListFragment addTrackToPlaylist(ActivityMain main, FragmentPlaylist f, String track) {
        // Each track row has its own btnMenu, which opens the context sheet.
        click(row(waitText(f.getView(), track)).findViewById(R.id.btnMenu));
        waitFor("context menu", 5000, () -> fragment(main, app.tfs.ContextMenuSheet.class) != null);
        click(row(waitText(fragment(main, app.tfs.ContextMenuSheet.class).getView(), "Add to playlist")));
        // Waits for the title "Select playlist" as well as the class, because the featured list
        // opened earlier is also a PlaylistListFragment.
        waitFor("picker", 5000, () -> fragment(main, PlaylistListFragment.class) != null
                && "Select playlist".equals(fragment(main, PlaylistListFragment.class).getTitle(main)));
        return fragment(main, PlaylistListFragment.class);
    }

    /** PL4: a track goes through the picker into a new playlist, then another into that existing one; the server keeps both. */
    @Test
    public void addToPlaylistThroughPicker() throws Exception {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        FragmentPlaylist f = openFeatured(main, "Rock Essentials");
        // The picker's create dialog makes "Picked" and adds Paper Moon to it. The toast then
        // names the playlist.
        createInDialog(main, addTrackToPlaylist(main, f, "Paper Moon"), "Picked");
        waitFor("toast", 5000, () -> "Added to \"Picked\"".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // Back leaves the picker for the playlist screen. Its fragment is looked up again before
        // it is used.
        main.onBackPressed();
        idle(300);
        f = fragment(main, FragmentPlaylist.class);
        PlaylistListFragment picker = addTrackToPlaylist(main, f, "Stone Road");
        click(row(waitText(picker.getView(), "Picked")));
        // One toast from the first add plus one from this add makes two.
        waitFor("second toast", 5000, () -> org.robolectric.shadows.ShadowToast.shownToastCount() == 2);
        // The server keeps the tracks in the order they were added.
        assertEquals(java.util.List.of("Paper Moon", "Stone Road"), serverTracks(main, "Picked"));
    }

    /** The stored playlist's track titles, read from the stub server over HTTP with the app's own token. */
    static java.util.List<String> serverTracks(ActivityMain main, String playlist) throws Exception {
        // Only the first 100 of the profile's own playlists are searched.
        com.google.gson.JsonObject list = get(main, "api/v3/music/playlist?mine=1&per_page=100");
        for (com.google.gson.JsonElement e : list.getAsJsonArray("data")) {
            com.google.gson.JsonObject p = e.getAsJsonObject();
            // The first playlist with exactly this title is read. A null result means none
            // matched, which the delete test relies on.
            if (playlist.equals(p.get("title").getAsString())) {
                // A second request by id returns the landing object, whose playlist.contents lists
                // the tracks in order.
                com.google.gson.JsonObject landing = get(main, "api/v3/music/playlist/" + p.get("id").getAsLong());
                java.util.List<String> titles = new java.util.ArrayList<>();
                for (com.google.gson.JsonElement c : landing.getAsJsonObject("playlist").getAsJsonArray("contents")) {
                    titles.add(c.getAsJsonObject().get("title").getAsString());
                }
                return titles;
            }
        }
        return null;
    }

    static com.google.gson.JsonObject get(ActivityMain main, String path) throws Exception {
        // Uses the token the app stored at login, so the request sees the same profile's data.
        String token = (String) app.tfs.MyApp.getInstance(main).getAppState().token.get();
        java.net.http.HttpResponse<String> r = java.net.http.HttpClient.newHttpClient().send(
                java.net.http.HttpRequest.newBuilder(java.net.URI.create(server().baseUrl() + path))
                        .header("Authorization", "Bearer " + token).header("Accept", "application/json").build(),
                java.net.http.HttpResponse.BodyHandlers.ofString());
        // The body is parsed as a JSON object whatever the response status is.
        return com.google.gson.JsonParser.parseString(r.body()).getAsJsonObject();
    }

    /** Long-presses an album card on the music start screen and adds the album to a new playlist through the picker. */
    static void albumToNewPlaylist(ActivityMain main, String album, String name) {
        // A long press on the album card, found by its title, opens the context sheet.
        row(waitText(main.getWindow().getDecorView(), album)).performLongClick();
        idle(100);
        waitFor("context menu", 5000, () -> fragment(main, app.tfs.ContextMenuSheet.class) != null);
        click(row(waitText(fragment(main, app.tfs.ContextMenuSheet.class).getView(), "Add to playlist")));
        waitFor("picker", 5000, () -> fragment(main, PlaylistListFragment.class) != null);
        createInDialog(main, fragment(main, PlaylistListFragment.class), name);
        // Waits until the latest toast mentions the new playlist's name.
        waitFor("added", 5000, () -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).contains(name));
        // Back then an idle leave the picker before the caller navigates on.
        main.onBackPressed();
        idle(300);
    }

    /** PL2: an own playlist is renamed, reordered and cut down, then saved (the server keeps it); a cancelled edit comes back. */
    @Test
    public void editOwnPlaylist() throws Exception {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        // Album Mix starts with the tracks of the Night Lights album.
        albumToNewPlaylist(main, "Night Lights", "Album Mix");
        click(row(waitText(openLibraryPlaylists(main).getView(), "Album Mix")));
        waitFor("playlist screen", 5000, () -> fragment(main, FragmentPlaylist.class) != null);
        View v = fragment(main, FragmentPlaylist.class).getView();
        waitText(v, "Midnight Ferry");

        // Edit mode shows the name field and gives each row a btnAction that removes that track.
        click(v.findViewById(R.id.editButton));
        View name = v.findViewById(R.id.titleInput);
        assertTrue("the name field shows in edit mode", name.isShown());
        type(name, "Late Mix");
        click(row(text(v, "Midnight Ferry")).findViewById(R.id.btnAction));
        // The reorder goes through the adapter's onItemMove, as a drag would, using adapter
        // positions.
        RecyclerView list = v.findViewById(R.id.recyclerView);
        ((eu.davidea.flexibleadapter.FlexibleAdapter<?>) list.getAdapter()).onItemMove(2, 1); // drag City After Rain above Lantern Light
        idle(100);
        // In edit mode shareButton saves. Once edit mode is left, the server has the new name,
        // order and cut.
        click(v.findViewById(R.id.shareButton));
        waitFor("edit mode left", 5000, () -> !fragment(main, FragmentPlaylist.class).isEditMode());
        assertEquals(java.util.List.of("City After Rain", "Lantern Light"), serverTracks(main, "Late Mix"));

        // In the second round, a cancelled edit must not reach the server.
        click(v.findViewById(R.id.editButton));
        click(row(text(v, "Lantern Light")).findViewById(R.id.btnAction));
        // Removing Lantern Light hides it at once.
        assertNull(text(v, "Lantern Light"));
        // moreButton abandons the edit here, and the removed track comes back.
        click(v.findViewById(R.id.moreButton));
        waitText(v, "Lantern Light");
        assertEquals(java.util.List.of("City After Rain", "Lantern Light"), serverTracks(main, "Late Mix"));
    }

    /** PL5: an own playlist is deleted from its menu after confirming; the server drops it and the screen closes. */
    @Test
    public void deleteOwnPlaylist() throws Exception {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        PlaylistListFragment list = openLibraryPlaylists(main);
        // Doomed stays empty, because it only needs to exist.
        createInDialog(main, list, "Doomed");
        click(row(waitText(list.getView(), "Doomed")));
        waitFor("playlist screen", 5000, () -> fragment(main, FragmentPlaylist.class) != null);
        // On this playlist screen addButton opens the playlist's context sheet, which holds
        // Delete.
        click(fragment(main, FragmentPlaylist.class).getView().findViewById(R.id.addButton));
        waitFor("context menu", 5000, () -> fragment(main, app.tfs.ContextMenuSheet.class) != null);
        click(row(waitText(fragment(main, app.tfs.ContextMenuSheet.class).getView(), "Delete")));
        // The dialog is taken before confirming, so the check below proves nothing was deleted
        // yet.
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // An existing playlist gives a list, even an empty one, and only a missing one gives null.
        assertNotNull(serverTracks(main, "Doomed"));
        click(((androidx.appcompat.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        // The playlist screen closes once the delete is done.
        waitFor("screen closed", 5000, () -> fragment(main, FragmentPlaylist.class) == null);
        assertNull(serverTracks(main, "Doomed"));
    }

    /** PL3 and PL6: a playlist created from the dialog of the library's playlist list is shown there, not among the service's public playlists, which list the seed's. */
    @Test
    public void playlistLists() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        PlaylistListFragment library = openLibraryPlaylists(main);
        // Private Picks is created from the library list and must show up there.
        createInDialog(main, library, "Private Picks");
        waitText(library.getView(), "Private Picks");
        // Goes back to the library before switching to the music tab.
        main.onBackPressed();
        click(main.findViewById(R.id.navigation_music));
        View section = waitText(main.getWindow().getDecorView(), "Featured playlists");
        click(((View) section.getParent()).findViewById(R.id.moreButton));
        waitFor("public list", 5000, () -> fragment(main, PlaylistListFragment.class) != null);
        View featured = fragment(main, PlaylistListFragment.class).getView();
        waitText(featured, "Rock Essentials");
        waitText(featured, "Evening Jazz");
        // The private playlist is absent from the public list, which shows the seeded ones.
        assertNull(text(featured, "Private Picks"));
    }

    /** Library -> Downloaded -> Playlists -> title: the playlist screen as the downloaded list opens it. */
    static FragmentPlaylist openDownloadedPlaylist(ActivityMain main, String title) {
        click(main.findViewById(R.id.navigation_library));
        idle(300);
        waitFor("library", 5000, () -> fragment(main, app.tfs.fragment.LibraryFragment.class) != null);
        click(row(waitText(fragment(main, app.tfs.fragment.LibraryFragment.class).getView(), "Downloaded")));
        waitFor("downloaded overview", 5000, () -> fragment(main, DownloadedFragment.class) != null);
        // The row label comes from the playlists string resource rather than a literal.
        click(row(waitText(fragment(main, DownloadedFragment.class).getView(), main.getString(R.string.playlists))));
        waitFor("downloaded playlists", 5000, () -> fragment(main, app.tfs.fragment.DownloadedListFragment.class) != null);
        click(row(waitText(fragment(main, app.tfs.fragment.DownloadedListFragment.class).getView(), title)));
        waitFor("playlist screen", 5000, () -> fragment(main, FragmentPlaylist.class) != null);
        return fragment(main, FragmentPlaylist.class);
    }

    /** Stores an own playlist that exists only on the device, as the database keeps it (no id: a negative one is given). */
    static app.tfs.model.TfsTile storeLocalPlaylist(ActivityMain main, String title) {
        // The tile gets no id. saveTile is expected to assign a negative one, as the delete test
        // checks.
        app.tfs.model.TfsTile local = new app.tfs.model.TfsTile();
        local.content_type = "music";
        local.type = "playlist";
        local.title = title;
        local.mine = true;
        // The tile is stored under the logged-in profile's id.
        long profileId = app.tfs.MyApp.getInstance(main).getAppState().profile.get().id;
        return app.tfs.db.TileDbOps.saveTile(main, local, profileId, false, true);
    }

    /** PL1 and PL6 offline: a downloaded playlist opens from the database and plays; the picker, tapped after the connection dropped, lists own playlists from the database. */
    @Test
    public void offlinePlaylistsComeFromTheDatabase() {
        // Marks external storage as mounted before anything is downloaded.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        storeLocalPlaylist(main, "Road Trip");
        app.download.DownloadJobsTest.download(main, "Rock Essentials");
        // From here on the app is offline, so the downloaded playlist must open from the database.
        setOnline(false);
        View v = openDownloadedPlaylist(main, "Rock Essentials").getView();
        for (String track : new String[] {"Stone Road", "Lantern Light", "City After Rain", "Paper Moon"}) waitText(v, track);
        click(row(text(v, "City After Rain")));
        waitFor("tapped track playing", 5000, () -> "City After Rain".equals(nowPlaying(main)));

        // The menu is opened online and the connection drops just before "Add to playlist", so the
        // picker's own load runs offline.
        setOnline(true);
        click(row(text(v, "Paper Moon")).findViewById(R.id.btnMenu));
        waitFor("context menu", 5000, () -> fragment(main, app.tfs.ContextMenuSheet.class) != null);
        setOnline(false);
        click(row(waitText(fragment(main, app.tfs.ContextMenuSheet.class).getView(), "Add to playlist")));
        waitFor("picker", 5000, () -> fragment(main, PlaylistListFragment.class) != null);
        // Road Trip exists only in the database, so finding it shows the picker read from there.
        waitText(fragment(main, PlaylistListFragment.class).getView(), "Road Trip");
    }

    /** PL5: a playlist that lives only on the device (negative id) is deleted after confirming, without a server call. */
    @Test
    public void deleteLocalOnlyPlaylist() {
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        app.tfs.model.TfsTile local = storeLocalPlaylist(main, "On This Phone");
        // A playlist that lives only on the device carries a negative id.
        assertTrue(local.id < 0);
        // It is reached through the downloaded list, which reads the database.
        openDownloadedPlaylist(main, "On This Phone");
        click(fragment(main, FragmentPlaylist.class).getView().findViewById(R.id.addButton));
        waitFor("context menu", 5000, () -> fragment(main, app.tfs.ContextMenuSheet.class) != null);
        click(row(waitText(fragment(main, app.tfs.ContextMenuSheet.class).getView(), "Delete")));
        // Confirms the delete with the dialog's positive button.
        click(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        waitFor("screen closed", 5000, () -> fragment(main, FragmentPlaylist.class) == null);
        // A null result means the row with that id is gone from the tiles table.
        assertNull(app.tfs.db.DbMain.TableName.tiles.getInfo().findFirst(app.tfs.model.TfsTile.class, main,
                new query.QueryBuilder().whereLong("id = ?", local.id)));
    }

    /** A pull to refresh of a downloaded playlist offline reads and saves it off the main thread, then shows it. */
    @Test
    public void offlineRefreshLoadsOffTheMainThread() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ActivityMain main = loginToMain("solo@example.com", "listen123");
        app.download.DownloadJobsTest.download(main, "Rock Essentials");
        setOnline(false);
        View v = openDownloadedPlaylist(main, "Rock Essentials").getView();
        waitText(v, "Paper Moon");
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = v.findViewById(R.id.swipeRefresh);
        // SwipeRefreshLayout has no getter for its listener, so the private mListener field is
        // read by reflection to start a refresh without a swipe gesture.
        java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Shows the spinner, as a pull would, before the listener runs.
        swipe.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // If the reload had run to completion on this thread it would already have cleared the
        // spinner, so the spinner must still be showing.
        assertTrue("the refresh has not run on the main thread", swipe.isRefreshing());
        waitFor("refresh finished", 5000, () -> !swipe.isRefreshing());
        // The tracks are shown again after the reload.
        waitText(v, "Paper Moon");
    }
}
