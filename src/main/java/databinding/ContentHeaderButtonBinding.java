/*
 * Binds a header made of one MaterialButton with id button inside a FrameLayout root; there is no
 * inflate, only bind on a view the caller already has.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import app.tfs.R;
import com.google.android.material.button.MaterialButton;

/**
 * Views of layout/content_header_button, found by id.
 */
public final class ContentHeaderButtonBinding {
    private final FrameLayout rootView;
    public final MaterialButton button;

    private ContentHeaderButtonBinding(FrameLayout rootView) {
        this.rootView = rootView;
        button = rootView.findViewById(R.id.button);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ContentHeaderButtonBinding bind(View rootView) {
        // A root that is not a FrameLayout fails the cast.
        return new ContentHeaderButtonBinding((FrameLayout) rootView);
    }
}
