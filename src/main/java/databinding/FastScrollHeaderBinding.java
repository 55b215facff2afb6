/*
 * Wraps the fast-scroll header, a FrameLayout root whose titleView child is found once by id in
 * the constructor and kept in a final field, which is null if the header lacks it.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import app.tfs.R;

/**
 * Views of layout/content_header_fast_scroll, found by id.
 */
public final class FastScrollHeaderBinding {
    private final FrameLayout rootView;
    public final TextView titleView;

    private FastScrollHeaderBinding(FrameLayout rootView) {
        this.rootView = rootView;
        titleView = rootView.findViewById(R.id.titleView);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static FastScrollHeaderBinding bind(View rootView) {
        return new FastScrollHeaderBinding((FrameLayout) rootView);
    }
}
