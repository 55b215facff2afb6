/*
 * Exercises the tiles and tile-children table repositories against the app's content provider. The
 * tests insert rows, look them up by a TileQuery or a QueryBuilder, update them, run an ordered
 * query, delete, and upsert. Each test builds rows in memory, writes them, and reads them back to
 * check what was stored.
 */
package db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import app.tfs.db.DbMain;
import app.tfs.model.TfsTile;
import app.tfs.model.TfsTileChild;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import query.QueryBuilder;
import query.TileQuery;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TableRepositoryTest {

    private Context context;
    private TableRepository tiles;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        Robolectric.setupContentProvider(DbMain.class, "app.tfs.prod_tfs");
        // Takes the tiles table's repository from the DbMain table enum, after the provider has
        // been registered.
        tiles = DbMain.TableName.tiles.getInfo();
    }

    private static TfsTile tile(long id, String title) {
        TfsTile tile = new TfsTile("music", "content", id);
        tile.title = title;
        // Both helper tiles share profile 3, so the later profile query returns exactly these two
        // rows.
        tile.profile_id = 3L;
        return tile;
    }

    @Test
    public void insertFindUpdateDelete() {
        TfsTile tile = tile(42, "b");
        TfsTile artist = new TfsTile("music", "artist", 9);
        artist.title = "Artist";
        tile.artists = new ArrayList<>();
        tile.artists.add(artist);
        tiles.insert(context, tile);
        // insert fills in the local _id on the object that was passed in.
        assertNotNull(tile._id);
        tiles.insert(context, tile(43, "a"));

        // TileQuery(42, content, 3) builds a raw selection on id, type and profile, which
        // findFirst accepts directly.
        TfsTile stored = tiles.findFirst(TfsTile.class, context, new TileQuery(42L, "content", 3L).build());
        assertEquals(tile._id, stored._id);
        // The artist list set before the insert comes back with the stored tile and is read as
        // names.
        assertEquals("Artist", stored.getArtistNames());

        stored.title = "c";
        assertEquals(1, tiles.update(context, stored));
        // Tile 43 ("a") and tile 42 (now "c") come back sorted by title.
        ArrayList<TfsTile> list = tiles.query(TfsTile.class, context, new QueryBuilder().whereLong("profile_id = ?", 3L).orderBy("title"));
        assertEquals("a", list.get(0).title);
        assertEquals("c", list.get(1).title);

        assertEquals(1, tiles.delete(context, new QueryBuilder().whereLong("id = ?", 43L)));
        assertNull(tiles.findFirst(TfsTile.class, context, new QueryBuilder().whereLong("id = ?", 43L)));
        // After tile 43 is deleted, only tile 42 is left, so deleteAll reports one removed row.
        assertEquals(1, tiles.deleteAll(context));
    }

    @Test
    public void upsertUpdatesMatchOrInserts() {
        TableRepository children = DbMain.TableName.tile_children.getInfo();
        // The match selects the row with parent 1 and child 2, and both upserts use it.
        QueryBuilder match = new QueryBuilder().whereLong("parent_id = ?", 1L).whereLong("child_id = ?", 2L);
        TfsTileChild first = new TfsTileChild("playlist", 1L, "content", 2L, 3L, 1);
        children.upsert(context, first, match);
        TfsTileChild second = new TfsTileChild("playlist", 1L, "content", 2L, 3L, 5);
        // The second upsert finds the row written by the first and updates it. It therefore takes
        // the same _id, its last argument 5 replaces 1, and only one row remains.
        children.upsert(context, second, match);
        assertEquals(first._id, second._id);
        ArrayList<TfsTileChild> rows = children.query(TfsTileChild.class, context, new QueryBuilder());
        assertEquals(1, rows.size());
        assertEquals(Integer.valueOf(5), rows.get(0).parent_order);
    }
}
