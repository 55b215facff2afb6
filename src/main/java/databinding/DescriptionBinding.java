/*
 * Wraps an inflated description item whose root must be a FrameLayout; the constructor finds its
 * text view once by id and stores null if the item has none.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import app.tfs.R;

/**
 * Views of layout/flex_item_desc, found by id.
 */
public final class DescriptionBinding {
    private final FrameLayout rootView;
    public final TextView description;

    private DescriptionBinding(FrameLayout rootView) {
        this.rootView = rootView;
        description = rootView.findViewById(R.id.description);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static DescriptionBinding bind(View rootView) {
        return new DescriptionBinding((FrameLayout) rootView);
    }
}
