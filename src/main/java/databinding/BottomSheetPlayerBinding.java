/*
 * Wraps the mini-player bottom sheet layout, whose root LinearLayout is the only bound view.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Views of layout/bottom_sheet_player, found by id.
 */
public final class BottomSheetPlayerBinding {
    private final LinearLayout rootView;
    public final LinearLayout container;

    private BottomSheetPlayerBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // container is the root itself, not a child found by id, so both fields name the same
        // view.
        container = rootView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static BottomSheetPlayerBinding bind(View rootView) {
        return new BottomSheetPlayerBinding((LinearLayout) rootView);
    }
}
