/*
 * Wraps one flex item whose FrameLayout root holds a MaterialButton; the caller inflates the
 * layout and passes its root to bind, which casts it and looks the button up once.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import app.tfs.R;
import com.google.android.material.button.MaterialButton;

/**
 * Views of layout/flex_item_pill_button, found by id.
 */
public final class PillButtonBinding {
    private final FrameLayout rootView;
    public final MaterialButton button;

    private PillButtonBinding(FrameLayout rootView) {
        this.rootView = rootView;
        button = rootView.findViewById(R.id.button);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static PillButtonBinding bind(View rootView) {
        return new PillButtonBinding((FrameLayout) rootView);
    }
}
