package navigation.args;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Collects a fragment's arguments. {@link #build()} sets them on the fragment it was made for and
 * returns that same instance, so callers can still set fields on it.
 */
public class ArgsBuilder {
    private final Fragment fragment;
    private final Bundle args;

    public ArgsBuilder(Fragment fragment) {
        this.fragment = fragment;
        Bundle current = fragment.getArguments();
        this.args = current != null ? current : new Bundle();
    }

    public ArgsBuilder putString(String key, String value) {
        args.putString(key, value);
        return this;
    }

    public ArgsBuilder putBoolean(String key, boolean value) {
        args.putBoolean(key, value);
        return this;
    }

    public ArgsBuilder putLong(String key, long value) {
        args.putLong(key, value);
        return this;
    }

    public ArgsBuilder putInt(String key, int value) {
        args.putInt(key, value);
        return this;
    }

    public Fragment build() {
        fragment.setArguments(args);
        return fragment;
    }
}
