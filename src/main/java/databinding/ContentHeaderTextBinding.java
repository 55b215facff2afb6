/*
 * Wraps an inflated text header whose root must be a FrameLayout: bind casts the given view, then
 * the constructor finds the single text child once, and text is null if no child carries that id.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import app.tfs.R;

/**
 * Views of layout/content_header_text, found by id.
 */
public final class ContentHeaderTextBinding {
    private final FrameLayout rootView;
    public final TextView text;

    private ContentHeaderTextBinding(FrameLayout rootView) {
        this.rootView = rootView;
        text = rootView.findViewById(R.id.text);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ContentHeaderTextBinding bind(View rootView) {
        return new ContentHeaderTextBinding((FrameLayout) rootView);
    }
}
