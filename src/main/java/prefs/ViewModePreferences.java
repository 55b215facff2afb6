package prefs;

import android.content.SharedPreferences;

/** The grid/list choice of one list screen, stored under its own key. */
public class ViewModePreferences implements ViewModeEditor {

    private final SharedPreferences preferences;
    private final String key;
    private boolean defaultGrid;

    public ViewModePreferences(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    /** The choice read while nothing has been saved. */
    public ViewModePreferences withDefault(boolean grid) {
        this.defaultGrid = grid;
        return this;
    }

    public boolean readGridMode() {
        return preferences.getBoolean(key, defaultGrid);
    }

    @Override
    public void saveGridMode(boolean grid) {
        preferences.edit().putBoolean(key, grid).apply();
    }
}
