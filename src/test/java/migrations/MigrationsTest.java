/*
 * Runs the two migrations directly rather than through startup. The first test writes an older
 * install's key-value row holding a session and checks that MigrationRunner restores the token and
 * profile into app state, then reports nothing pending. The second stores a tile whose artist
 * exists only in its artist list and checks that FixMissingArtistsMigration saves that artist as a
 * tile.
 */
package migrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import androidx.test.core.app.ApplicationProvider;

import app.tfs.MyApp;
import app.tfs.db.DbMain;
import app.tfs.model.TfsProfile;
import app.tfs.model.TfsTile;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import query.QueryBuilder;

@RunWith(RobolectricTestRunner.class)
public class MigrationsTest {

    private MyApp app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // Registers the app's content provider so tiles can be written and read.
        Robolectric.setupContentProvider(DbMain.class, "app.tfs.prod_tfs");
    }

    @Test
    public void legacyMigrationRestoresTheStoredSession() {
        SQLiteDatabase legacy = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("RKStorage"), null);
        legacy.execSQL("CREATE TABLE catalystLocalStorage (key TEXT PRIMARY KEY, value TEXT NOT NULL)");
        legacy.setVersion(1);
        ContentValues row = new ContentValues();
        row.put("key", "persist:root");
        // The user value is a JSON string nested inside the root JSON, holding profile id 5 and
        // pin_required 1.
        row.put("value", "{\"user\":\"{\\\"token\\\":\\\"tok\\\",\\\"maxOfflineDays\\\":30,"
                + "\\\"profile\\\":{\\\"id\\\":5,\\\"name\\\":\\\"Ann\\\",\\\"pin_required\\\":1}}\"}");
        legacy.insert("catalystLocalStorage", null, row);
        legacy.close();

        MigrationRunner runner = new MigrationRunner(app);
        assertTrue(runner.hasPendingMigrations());
        // The runner's Single must yield 0 for this run.
        assertEquals(Integer.valueOf(0), runner.runAsync().blockingGet());

        assertEquals("tok", app.getAppState().token.get());
        TfsProfile profile = app.getAppState().profile.get();
        assertEquals(Long.valueOf(5), profile.id);
        // The stored pin_required of 1 becomes true.
        assertTrue(profile.pin_required);
        // A new runner finds nothing pending, so the first run recorded its completion.
        assertFalse(new MigrationRunner(app).hasPendingMigrations());
    }

    @Test
    public void fixMissingArtistsSavesTheArtistOfStoredContent() {
        TfsProfile profile = new TfsProfile();
        profile.id = 3L;
        // The current profile is 3, while the content belongs to profile 8.
        app.getAppState().profile.set(profile);
        TfsTile content = new TfsTile("music", "content", 42);
        content.profile_id = 8L;
        content.artist_id = 9L;
        TfsTile artist = new TfsTile("music", "artist", 9);
        artist.title = "Artist";
        content.artists = new ArrayList<>();
        content.artists.add(artist);
        DbMain.TableName.tiles.getInfo().insert(app, content);

        SharedPreferences prefs = app.getSharedPreferences("app_migrations", Context.MODE_PRIVATE);
        // The migration keeps its done state in the app_migrations preferences passed in here.
        FixMissingArtistsMigration migration = new FixMissingArtistsMigration(app, prefs);
        assertTrue(migration.isNeeded());
        assertEquals(0, migration.execute());
        // markDone(0) records completion, after which isNeeded turns false.
        migration.markDone(0);
        assertFalse(migration.isNeeded());

        // The artist is saved under the current profile 3, not under the content's profile 8.
        TfsTile saved = DbMain.TableName.tiles.getInfo().findFirst(TfsTile.class, app, new QueryBuilder()
                .where("type = ?", "artist").whereLong("id = ?", 9L).whereLong("profile_id = ?", 3L));
        assertNotNull(saved);
        assertEquals("Artist", saved.title);
    }
}
