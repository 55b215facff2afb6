/*
 * Starts the launcher activity over different stored states and checks where startup ends and what
 * it leaves behind. The legacy test builds an older install's key-value database and cache folder.
 * It holds the io scheduler so the updating texts can be read before the migration runs, then
 * checks the moved session, the deleted cache and the notice on ActivityMain. Other tests cover a
 * clean install, the saving of missing artist tiles for downloads, and the after-migration notice
 * showing once and closing.
 */
package migrations;

import static app.tfs.AppHarness.click;
import static app.tfs.AppHarness.followStartedActivity;
import static app.tfs.AppHarness.fragment;
import static app.tfs.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;
import app.tfs.AppHarness;
import app.tfs.api.ApiClient;
import app.tfs.MyApp;
import app.tfs.R;
import app.tfs.activity.ActivityMain;
import app.tfs.activity.ActivityStartup;
import app.tfs.db.DbMain;
import app.tfs.model.TfsProfile;
import app.tfs.model.TfsTile;
import app.tfs.ui.AfterMigrationDialog;
import app.tfs.ui.WelcomeFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import query.QueryBuilder;

/** Jobs MG1, MG2, M5 and ActivityStartup's routing by the migrations' result, each started from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class MigrationJobsTest {

    /**
     * The Robolectric application, cast to MyApp; the tests read and write its app state directly.
     */
    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();

    @After
    public void resetRx() {
        // Clears the io scheduler hook even when a test fails before resetting it itself, so a
        // held TestScheduler cannot stall later tests.
        RxJavaPlugins.reset();
    }

    /** A token the stub server handed out to solo@example.com (as the older install got it at its login). */
    private static String serverToken() throws Exception {
        // Logs in against the stub server with a form-encoded POST sent outside the app, so the
        // token is one the server accepts.
        HttpRequest login = HttpRequest.newBuilder(URI.create(AppHarness.server().baseUrl() + "api/v3/login"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("email=solo%40example.com&password=listen123")).build();
        String body = HttpClient.newHttpClient().send(login, HttpResponse.BodyHandlers.ofString()).body();
        // The response body is JSON, and its token field is returned.
        return JsonParser.parseString(body).getAsJsonObject().get("token").getAsString();
    }

    /** The older install's storage: its legacy database holding the stored user, and its cache folder. */
    private void prepareLegacyInstall(String token) throws Exception {
        // Creates the legacy database file that startup looks for; its one table maps keys to text
        // values.
        SQLiteDatabase legacy = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("RKStorage"), null);
        legacy.execSQL("CREATE TABLE catalystLocalStorage (key TEXT PRIMARY KEY, value TEXT NOT NULL)");
        JsonObject user = new JsonObject();
        // With a null token, the stored user stays an empty JSON object.
        if (token != null) {
            user.addProperty("token", token);
            user.addProperty("maxOfflineDays", 30);
            JsonObject profile = new JsonObject();
            profile.addProperty("id", 11);
            profile.addProperty("name", "Sam");
            profile.addProperty("pin_required", 0);
            user.add("profile", profile);
        }
        JsonObject root = new JsonObject();
        // The user is stored as a JSON string inside the root object, so its value is JSON-encoded
        // twice.
        root.addProperty("user", user.toString());
        ContentValues row = new ContentValues();
        row.put("key", "persist:root");
        row.put("value", root.toString());
        legacy.insert("catalystLocalStorage", null, row);
        legacy.close();
        // Creates an old cache folder with one file in it, which the later assertion expects to be
        // gone.
        File cache = new File(app.getFilesDir(), "cache");
        cache.mkdirs();
        new File(cache, "old.bin").createNewFile();
    }

    /** MG1 (+ M5): starting over an older install shows the updating texts, moves the state and ends on ActivityMain with the notice. */
    @Test
    public void legacyInstallEndsLoggedInOnMainWithNotice() throws Exception {
        String token = serverToken();
        prepareLegacyInstall(token);
        // Work scheduled on io waits in the TestScheduler until triggerActions, so the activity
        // can be checked while it still shows the updating texts.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        AppHarness.mediaService();
        ApiClient.init(app);
        ActivityStartup a = Robolectric.buildActivity(ActivityStartup.class).setup().get();
        assertEquals(a.getString(R.string.updating_solo), ((TextView) a.findViewById(R.id.title)).getText().toString());
        assertEquals(a.getString(R.string.great_things_are_coming_your_way), ((TextView) a.findViewById(R.id.subtitle)).getText().toString());
        // Runs the queued migration work, then restores the normal schedulers for the routing that
        // follows.
        io.triggerActions();
        RxJavaPlugins.reset();
        waitFor("routing", 5000, a::isFinishing);

        // The token, profile name and offline-day limit must match the legacy row, and the device
        // id must be exactly 36 characters long.
        assertEquals(token, app.getAppState().token.get());
        assertEquals("Sam", app.getAppState().profile.get().name);
        assertEquals(36, app.getAppState().deviceId.get().length());
        assertEquals(Integer.valueOf(30), app.getAppState().maxOfflineDays.get());
        assertFalse(new File(app.getFilesDir(), "cache").exists());
        // Follows the activity that startup launched; it must be ActivityMain, and it must show
        // the after-migration notice.
        ActivityMain main = (ActivityMain) followStartedActivity(a);
        assertNotNull(fragment(main, AfterMigrationDialog.class));
    }

    /** MG1: without an older install's database the migration doesn't run and doesn't create one. */
    @Test
    public void cleanInstallCreatesNoLegacyDatabase() {
        // No legacy database is written here, and startup is expected to reach the welcome screen.
        ActivityStartup a = AppHarness.start(ActivityStartup.class, null).get();
        waitFor("welcome", 5000, () -> fragment(a, WelcomeFragment.class) != null);
        // Checking for an older install must not create its database file, and no migration state
        // is recorded.
        assertFalse(app.getDatabasePath("RKStorage").exists());
        assertNull(app.getAppState().migrationState.get());
    }

    /** MG2: at startup, the artist of a stored downloaded track is saved as its own tile for the profile. */
    @Test
    public void startupSavesMissingArtistsOfDownloads() {
        Robolectric.setupContentProvider(DbMain.class, "app.tfs.prod_tfs");
        TfsProfile profile = new TfsProfile();
        // Profile 11 is current and owns the track, whose artist 7 exists only inside the track's
        // artists list.
        profile.id = 11L;
        app.getAppState().profile.set(profile);
        TfsTile track = new TfsTile("music", "content", 101);
        track.profile_id = 11L;
        track.artist_id = 7L;
        TfsTile artist = new TfsTile("music", "artist", 7);
        artist.title = "Old Band";
        track.artists = new ArrayList<>();
        track.artists.add(artist);
        DbMain.TableName.tiles.getInfo().insert(app, track);

        ActivityStartup a = AppHarness.start(ActivityStartup.class, null).get();
        waitFor("welcome", 5000, () -> fragment(a, WelcomeFragment.class) != null);
        // Read only after the welcome screen appears: an artist tile 7 for profile 11 must now
        // exist with the title from the track's artist list.
        TfsTile saved = DbMain.TableName.tiles.getInfo().findFirst(TfsTile.class, app, new QueryBuilder()
                .where("type = ?", "artist").whereLong("id = ?", 7L).whereLong("profile_id = ?", 11L));
        assertEquals("Old Band", saved.title);
    }

    /** M5: after a migration that asks for it, ActivityMain shows the notice once and its button closes it. */
    @Test
    public void afterMigrationNoticeShowsOnceAndCloses() {
        // Logs in first so ActivityMain can start, then sets the migration state to "needed"
        // before a new ActivityMain is built.
        AppHarness.loginToMain("solo@example.com", "listen123");
        app.getAppState().migrationState.set("needed");
        ActivityMain main = AppHarness.start(ActivityMain.class, null).get();
        waitFor("notice", 5000, () -> fragment(main, AfterMigrationDialog.class) != null);
        // Exactly one notice fragment is attached.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AfterMigrationDialog).count());
        click(fragment(main, AfterMigrationDialog.class).getView().findViewById(R.id.btn_enter));
        AppHarness.idle(200);
        // After the button is pressed and a short idle, the notice is gone.
        assertNull(fragment(main, AfterMigrationDialog.class));
    }
}
