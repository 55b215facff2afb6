/*
 * Checks QueryBuilder's selection text and bound arguments, TileQuery's inline selection strings,
 * and QueryBuilder queries run on an in-memory SQLite table.
 */
package query;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import app.tfs.model.TfsTile;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QueryBuilderTest {

    @Test
    public void buildsSelectionWithBoundArguments() {
        // Each clause is wrapped in parentheses and joined with AND, while orGroup joins its group
        // to the preceding clause with OR.
        QueryBuilder q = new QueryBuilder()
                .whereGroup(new QueryBuilder().where("status = ?", "requested")
                        .orGroup(new QueryBuilder().where("status = ?", "error").whereInt("failed < ?", 20)))
                .where("content_type = ?", (Object) new String[]{"music"})
                .whereLong("profile_id = ?", (Long) null)
                .whereString("type != ?", (String) null)
                .whereIn("id", Arrays.asList(1L, 2L));
        assertEquals("(((status = ?) OR ((status = ?) AND (failed < ?)))) AND (content_type = ?)"
                + " AND (profile_id IS NULL) AND (type IS NOT NULL) AND (id IN (?,?))", q.selection());
        // Arguments are strings in clause order: the int 20 becomes "20", and ids 1 and 2 fill the
        // two IN placeholders.
        assertArrayEquals(new String[]{"requested", "error", "20", "music", "1", "2"}, q.selectionArgs());
        // TileQuery writes values inline, doubling single quotes, and a null profile becomes IS
        // NULL.
        assertEquals("id = 42 AND type = 'it''s' AND profile_id IS NULL",
                new TileQuery(42L, "it's", null).build());
        TfsTile tile = new TfsTile("music", "content", 7);
        assertEquals("id = 7 AND type = 'content' AND profile_id = 3", new TileQuery(tile, 3L).build());
    }

    @Test
    public void runsQueriesOnDatabase() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, id INTEGER, title TEXT)");
        for (int i = 1; i <= 5; i++) {
            db.execSQL("INSERT INTO t (id, title) VALUES (?, ?)", new Object[]{i, "title " + i});
        }
        // The table holds ids 1 to 5; requiring id greater than 1 and not 5 leaves 2, 3 and 4,
        // hence the count of 3.
        QueryBuilder base = new QueryBuilder().from("t").where("id > ?", 1).whereNotIn("id", Arrays.asList(5));
        assertEquals(3, new QueryBuilder(base).select("count(_id)").queryInt(db));
        // In descending order the ids are 4, 3, 2; skipping one and taking two leaves 3 and 2.
        assertEquals(2, TileChecks.count(new QueryBuilder(base).select("_id").orderByDesc("id").limit(2).offset(1).query(db)));
        android.database.Cursor c = new QueryBuilder(base).select("id").orderByDesc("id").limit(1).offset(1).query(db);
        c.moveToFirst();
        assertEquals(3, c.getInt(0));
        c.close();
        // With an empty whereIn list, queryLong must return 0.
        assertEquals(0L, new QueryBuilder().from("t").select("id").whereIn("id", Arrays.asList()).queryLong(db));
    }
}
