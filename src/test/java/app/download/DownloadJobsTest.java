/*
 * Robolectric tests drive the real main activity after login. They trigger downloads through each
 * tile's long-press context menu and check the results in two places: download_status rows in the
 * tiles table of the content provider, looked up by id and type, and files at content/<id> under
 * the downloaded_media external folder. Each step waits on a condition with a timeout through
 * waitFor. The helpers find rows by their visible text and climb to the RecyclerView child, so
 * clicks land on the whole row. The tall window qualifier lets more rows be laid out and found.
 */
package app.download;

import static app.tfs.AppHarness.*;
import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.tfs.ContextMenuSheet;
import app.tfs.R;
import app.tfs.activity.ActivityMain;
import app.tfs.db.DbMain;
import app.tfs.fragment.DownloadedListFragment;
import app.tfs.fragment.LibraryFragment;
import app.tfs.ui.DownloadedFragment;
import com.zenrirex.rblibv2.rbmedia.PlaybackQueue;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs DL1-DL5: downloads and the offline lists, from the program's start against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class DownloadJobsTest {

    @Test
    public void downloadingAnAlbumFetchesEveryTrackIntoTheDownloadFolder() {
        ActivityMain main = start();
        download(main, "Night Lights");
        // Tracks 1001 to 1003 are the album's; each file must be non-empty, and File.length() is 0
        // for a missing file too.
        for (long id : new long[] {1001, 1002, 1003}) {
            assertTrue("track " + id + " stored", new File(main.getExternalFilesDir("downloaded_media"), "content/" + id).length() > 0);
        }
        // The album's own row has type collection and id 301; once it is complete, its menu offers
        // deletion instead.
        assertEquals("complete", status(main, "collection", 301));
        assertTrue(entries(openMenu(main, "Night Lights")).contains("Delete download"));
    }

    @Test
    public void failedDownloadsResumeWhenTheNetworkComesBack() {
        ActivityMain main = start();
        download(main, "Paper Moon");
        // Simulates a failed download by removing the file and marking the track's row as error
        // directly in the provider.
        File file = new File(main.getExternalFilesDir("downloaded_media"), "content/1009");
        file.delete();
        ContentValues v = new ContentValues();
        v.put("download_status", "error");
        main.getContentResolver().update(DbMain.TableName.tiles.getUri(), v, "id = 1009", null);
        // Going offline and then online is the trigger for the retry; the wait allows up to ten
        // seconds for the row to become complete again.
        setOnline(false);
        setOnline(true);
        waitFor("retried download", 10000, () -> "complete".equals(status(main, "content", 1009)));
        assertTrue(file.length() > 0);
    }

    @Test
    public void deletingAPlaylistDownloadAsksAndCanDeleteItsSongs() {
        ActivityMain main = start();
        download(main, "Rock Essentials");
        File song = new File(main.getExternalFilesDir("downloaded_media"), "content/1006");
        assertTrue(song.exists());
        // For a playlist, deletion asks first. The negative button keeps the songs, so pressing
        // the positive one also deletes the playlist's songs.
        choose(openMenu(main, "Rock Essentials"), "Delete download");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Keep songs", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        // status returns null only when no row matches, so these waits require the rows to be
        // deleted, not merely reset.
        waitFor("playlist row gone", 5000, () -> status(main, "playlist", 501) == null);
        waitFor("songs gone", 5000, () -> status(main, "content", 1006) == null && !song.exists());
    }

    @Test
    public void downloadedOverviewAndSongListWorkOffline() {
        ActivityMain main = start();
        download(main, "Night Lights");
        // The network is off before navigating, so the overview and the song list must be served
        // from local data.
        setOnline(false);
        click(main.findViewById(R.id.navigation_library));
        waitFor("library", 5000, () -> fragment(main, LibraryFragment.class) != null && rowWithText(fragment(main, LibraryFragment.class).getView(), "Downloaded") != null);
        click(rowWithText(fragment(main, LibraryFragment.class).getView(), "Downloaded"));
        waitFor("downloaded overview", 5000, () -> fragment(main, DownloadedFragment.class) != null && rowWithText(fragment(main, DownloadedFragment.class).getView(), "Songs") != null);
        View overview = fragment(main, DownloadedFragment.class).getView();
        // The counts come from the single album downloaded above: three tracks, one album, one
        // artist.
        assertTrue(texts(rowWithText(overview, "Songs")).contains("3"));
        assertTrue(texts(rowWithText(overview, "Albums")).contains("1"));
        assertTrue(texts(rowWithText(overview, "Artists")).contains("1"));
        click(rowWithText(overview, "Songs"));
        waitFor("downloaded songs", 5000, () -> fragment(main, DownloadedListFragment.class) != null && rowWithText(fragment(main, DownloadedListFragment.class).getView(), "Midnight Ferry") != null);
        View list = fragment(main, DownloadedListFragment.class).getView();
        List<String> shown = texts(list);
        // Checks the songs' display order; on failure, the message prints every text shown.
        assertTrue(shown.toString(), shown.indexOf("City After Rain") < shown.indexOf("Lantern Light"));
        // Tapping previousButton on the list is expected to queue all three songs; containsAll
        // ignores their order and any extra entries.
        click(list.findViewById(R.id.previousButton));
        waitFor("songs queued", 5000, () -> queueIds(main).containsAll(List.of("content/1001", "content/1002", "content/1003")));
    }

    // ---------------------------------------------------------------- helpers

    private static ActivityMain start() {
        // External storage must report as mounted, because getExternalFilesDir may return null
        // otherwise and the file checks would have no folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return loginToMain("solo@example.com", "listen123");
    }

    /** Downloads the dashboard tile with this title through its menu, and waits until its rows are complete. */
    public static void download(ActivityMain main, String title) {
        choose(openMenu(main, title), "Download");
        waitFor(title + " downloaded", 15000, () -> {
            // The tile's own row (any type but content) must be complete, and no other row may be
            // incomplete either. Rows whose download_status is NULL are not matched by != in SQL,
            // so tiles that were never downloaded do not block the wait.
            try (Cursor c = main.getContentResolver().query(DbMain.TableName.tiles.getUri(), new String[] {"download_status"}, "title = ? AND type != 'content'", new String[] {title}, null)) {
                return c.moveToFirst() && "complete".equals(c.getString(0)) && count(main, "download_status != 'complete'") == 0;
            }
        });
    }

    /**
     * where is raw SQL with no bound arguments; try-with-resources closes the cursor.
     */
    static int count(ActivityMain main, String where) {
        try (Cursor c = main.getContentResolver().query(DbMain.TableName.tiles.getUri(), new String[] {"_id"}, where, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Gives null when no row has this id and type; a matching row whose status is NULL gives the
     * string "null" through String.valueOf.
     */
    static String status(ActivityMain main, String type, long id) {
        try (Cursor c = main.getContentResolver().query(DbMain.TableName.tiles.getUri(), new String[] {"download_status"},
                "id = ? AND type = ?", new String[] {String.valueOf(id), type}, null)) {
            return c.moveToFirst() ? String.valueOf(c.getString(0)) : null;
        }
    }

    /**
     * Dismisses any sheet that is still open so that the next long-press opens a fresh one, then
     * waits until the new sheet has a view before returning it.
     */
    static ContextMenuSheet openMenu(ActivityMain main, String title) {
        ContextMenuSheet old = sheet(main);
        if (old != null) {
            old.dismissAllowingStateLoss();
            idle(100);
        }
        waitFor(title, 8000, () -> rowWithText(main.getWindow().getDecorView(), title) != null);
        // A long-press on the whole row opens the context menu sheet, which sheet then finds by
        // its fragment tag.
        rowWithText(main.getWindow().getDecorView(), title).performLongClick();
        waitFor("menu sheet", 5000, () -> sheet(main) != null && sheet(main).getView() != null);
        idle(100);
        return sheet(main);
    }

    static ContextMenuSheet sheet(ActivityMain main) {
        return (ContextMenuSheet) main.getSupportFragmentManager().findFragmentByTag("context_menu");
    }

    static List<String> entries(ContextMenuSheet sheet) {
        List<String> out = new ArrayList<>();
        ViewGroup rows = sheet.getView().findViewById(R.id.recycler);
        // Only the children currently laid out in the sheet's recycler are read, so any entries
        // not laid out are missing from the list.
        for (int i = 0; i < rows.getChildCount(); i++) out.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return out;
    }

    static void choose(ContextMenuSheet sheet, String entry) {
        click(rowWithText(sheet.getView(), entry));
        // Pauses after the click so the chosen action is under way before the caller looks for its
        // dialog or results.
        idle(300);
    }

    /** The list row (the child of a RecyclerView) showing this text, or null. */
    static View rowWithText(View root, String text) {
        View v = root == null ? null : withText(root, text);
        while (v != null && !(v.getParent() instanceof RecyclerView)) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v;
    }

    static List<String> queueIds(ActivityMain main) {
        List<String> ids = new ArrayList<>();
        // The one-element array lets the callback set a flag, since a lambda cannot assign a
        // local; the caller then waits for that flag in case withQueue runs the callback later.
        boolean[] done = {false};
        main.getMediaManager().withQueue((PlaybackQueue q) -> {
            for (int i = 0; i < q.size; i++) ids.add(q.getItem(i).getIdentifier());
            done[0] = true;
        });
        waitFor("queue", 3000, () -> done[0]);
        return ids;
    }

    /** The downloaded overview heads the newest playlist downloads as recent, not the oldest ten. */
    @Test
    public void recentDownloadsAreTheNewest() {
        ActivityMain main = start();
        // Eleven playlists are saved straight to the database, each with a download_date one day
        // after the previous one, so Mix 11 is the newest and Mix 1 the oldest. Showing the oldest
        // ten would include Mix 1 and leave out Mix 11.
        long profileId = app.tfs.MyApp.getInstance(main).getAppState().profile.get().id;
        for (int i = 1; i <= 11; i++) {
            app.tfs.model.TfsTile t = new app.tfs.model.TfsTile();
            t.content_type = "music";
            t.type = "playlist";
            t.title = "Mix " + i;
            t.mine = true;
            app.tfs.db.TileDbOps.saveTile(main, t, profileId, false, true);
            ContentValues v = new ContentValues();
            // %02d zero-pads the day so that the stored text sorts in date order, with day 09
            // before day 10.
            v.put("download_date", String.format("2026-01-%02d 10:00:00", i));
            main.getContentResolver().update(DbMain.TableName.tiles.getUri(), v, "title = ?", new String[] {"Mix " + i});
        }
        click(main.findViewById(R.id.navigation_library));
        waitFor("library", 5000, () -> fragment(main, LibraryFragment.class) != null && rowWithText(fragment(main, LibraryFragment.class).getView(), "Downloaded") != null);
        click(rowWithText(fragment(main, LibraryFragment.class).getView(), "Downloaded"));
        waitFor("newest download shown", 5000, () -> fragment(main, DownloadedFragment.class) != null && rowWithText(fragment(main, DownloadedFragment.class).getView(), "Mix 11") != null);
        assertNull(rowWithText(fragment(main, DownloadedFragment.class).getView(), "Mix 1"));
    }

    @Test
    public void deletingAPlaylistWithItsSongsKeepsTheSongsOfADownloadedAlbum() {
        ActivityMain main = start();
        download(main, "Night Lights");
        download(main, "Rock Essentials");
        choose(openMenu(main, "Rock Essentials"), "Delete download");
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // Track 1006 belongs only to the playlist and must go. Track 1001 belongs to the album
        // downloaded first and must stay complete and on disk.
        waitFor("playlist and its own songs gone", 5000, () -> status(main, "playlist", 501) == null && status(main, "content", 1006) == null);
        assertEquals("complete", status(main, "content", 1001));
        assertTrue(new File(main.getExternalFilesDir("downloaded_media"), "content/1001").exists());
    }
}
