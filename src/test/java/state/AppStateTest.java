/*
 * Checks that AppState's values live in shared preferences across separate AppState objects on one
 * context, and that clearing those preferences drops them. A second test round-trips a Gson-backed
 * recent-search list, the video autoplay flag, and the per-key grid mode of ViewModePreferences.
 */
package state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.tfs.api.GsonProvider;
import prefs.ViewModePreferences;
import util.ParameterizedTypes;
import util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppStateTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void sessionValuesSurviveANewAppStateAndLogoutClearsThem() {
        AppState state = new AppState(context);
        state.token.set("tok-1");
        state.loginEmail.set("a@b.example");
        state.maxOfflineDays.set(14);
        state.lastKnownTime.set(1234L);
        state.playbackSpeed.set(1.5f);

        // A new AppState on the same context reads back each value, so the values are stored
        // rather than held in the object.
        AppState again = new AppState(context);
        assertEquals("tok-1", again.token.get());
        assertEquals("a@b.example", again.loginEmail.get());
        assertEquals(Integer.valueOf(14), again.maxOfflineDays.get());
        assertEquals(Long.valueOf(1234L), again.lastKnownTime.get());
        assertEquals(Float.valueOf(1.5f), again.playbackSpeed.get());

        // Clearing the preferences AppState exposes empties the session: the token reads null, and
        // migrationState falls back to the given default.
        again.getPreferences().edit().clear().commit();
        assertNull(new AppState(context).token.get());
        assertEquals("not_needed", new AppState(context).migrationState.getOrDefault("not_needed"));
    }

    @Test
    public void recentSearchListAndAutoplayAndViewModeRoundTrip() {
        AppState state = new AppState(context);
        // A store for an ArrayList of strings under its own key, serialised with the app's Gson;
        // it reads null until it is first set.
        PreferenceStore<ArrayList<String>> searches = new PreferenceStore<>(state, "PREF_KEY_RECENT_SEARCHES_7",
                ParameterizedTypes.of(ArrayList.class, String.class), GsonProvider.getGson());
        assertNull(searches.get());
        searches.set(new ArrayList<>(Arrays.asList("rain", "song")));
        assertEquals(Arrays.asList("rain", "song"), searches.get());

        // Autoplay defaults to true, and a write of false is seen by a new AppState.
        assertTrue(state.autoPlayVideoEnabled.read());
        state.autoPlayVideoEnabled.write(false);
        assertFalse(new AppState(context).autoPlayVideoEnabled.read());

        SharedPreferences prefs = context.getSharedPreferences("list_view_mode", 0);
        // The grid mode for artists7 reads the given default of true until false is saved; after
        // that, a new reader sees false.
        assertTrue(new ViewModePreferences(prefs, "artists7").withDefault(true).readGridMode());
        new ViewModePreferences(prefs, "artists7").saveGridMode(false);
        assertFalse(new ViewModePreferences(prefs, "artists7").withDefault(true).readGridMode());
    }
}
