/*
 * Static helpers that let callers skip null and bounds checks: sizes fall back to 0, indexed reads
 * and argument lookups fall back to null, and string comparisons treat two nulls as equal and one
 * null as unequal. Joining and copying plain text to the system clipboard are thin wrappers over
 * the platform.
 */
package util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Null-safe helpers for lists, arguments and comparisons.
 */
public final class ListUtils {

    private ListUtils() {}

    /** True only for Boolean.TRUE; null counts as false. */
    public static boolean isTrue(Boolean value) {
        return Boolean.TRUE.equals(value);
    }

    /**
     * A null collection counts as empty, so callers can test sizeOf(x) > 0 without a null check.
     */
    public static int sizeOf(Collection collection) {
        return collection == null ? 0 : collection.size();
    }

    public static int sizeOf(Object[] array) {
        return array == null ? 0 : array.length;
    }

    /**
     * A null list or an index outside 0..size-1 gives null instead of throwing; for a list of size
     * 3, both -1 and 3 give null. A null element at a valid index also gives null, so the two
     * cases look alike.
     */
    public static Object getOrNull(List list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /** The argument under key, or null when there are no arguments. */
    public static Object getArgument(Bundle bundle, String key) {
        return bundle == null ? null : bundle.get(key);
    }

    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    /**
     * Two nulls are equal, while one null against any text is not; with ignoreCase, "Abc" and
     * "aBC" match.
     */
    public static boolean areEqual(String first, String second, boolean ignoreCase) {
        if (first == null || second == null) return first == second;
        return ignoreCase ? first.equalsIgnoreCase(second) : first.equals(second);
    }

    /**
     * Works on any CharSequence; the case-insensitive path compares the toString() forms of both
     * sides.
     */
    public static boolean contentEquals(CharSequence first, CharSequence second, boolean ignoreCase) {
        if (first == null || second == null) return first == second;
        if (!ignoreCase) return TextUtils.equals(first, second);
        return first.toString().equalsIgnoreCase(second.toString());
    }

    public static String join(Collection items, String separator) {
        return TextUtils.join(separator, items);
    }

    /**
     * The text serves as both the clip's label and its content; if the clipboard service is
     * unavailable nothing is copied.
     */
    public static void copyToClipboard(Activity activity, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        }
    }
}
