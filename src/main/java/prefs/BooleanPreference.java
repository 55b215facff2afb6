package prefs;

import android.content.SharedPreferences;

/** One on/off setting with a default, e.g. autoplay for one media type. */
public class BooleanPreference {

    private final SharedPreferences preferences;
    private final String key;
    private final boolean defaultValue;

    public BooleanPreference(SharedPreferences preferences, String key, boolean defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public Boolean read() {
        return preferences.getBoolean(key, defaultValue);
    }

    /** Null removes the stored value, so the default applies again. */
    public void write(Boolean value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putBoolean(key, value).apply();
        }
    }
}
