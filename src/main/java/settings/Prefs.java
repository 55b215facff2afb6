/*
 * Returns the app's default SharedPreferences through the AndroidX PreferenceManager, which
 * preference screens also read and write.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/** The app's default preferences file. */
public final class Prefs {

    private Prefs() {}

    public static SharedPreferences get(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
