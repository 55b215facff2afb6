package util;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import state.AppState;

/**
 * One value kept as Gson JSON under a key in the app state's preferences. Setting null removes it.
 */
public class PreferenceStore<T> {

    private final AppState appState;
    private final String key;
    private final Type type;
    private final Gson gson;

    public PreferenceStore(AppState appState, String key, Type type, Gson gson) {
        this.appState = appState;
        this.key = key;
        this.type = type;
        this.gson = gson;
    }

    /** The stored value, or null when there is none or it can no longer be read. */
    public T get() {
        String json = appState.getPreferences().getString(key, null);
        if (json == null) return null;
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            Logger.error("PreferenceStore", "unreadable value for " + key, e);
            return null;
        }
    }

    public T getOrDefault(T defaultValue) {
        T value = get();
        return value == null ? defaultValue : value;
    }

    public void set(T value) {
        SharedPreferences.Editor editor = appState.getPreferences().edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, gson.toJson(value, type));
        }
        editor.apply();
    }
}
