package menu;

import android.content.Context;

/**
 * The list/grid choices remembered for the list menus.
 */
public final class MenuState {
    /** The preferences file the list screens keep their view mode in. */
    private static final String PREFS = "list_view_mode";

    private MenuState() {
    }

    /** Forgets every remembered view mode, for all profiles. */
    public static void reset(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
