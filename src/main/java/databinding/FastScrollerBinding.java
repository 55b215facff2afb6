/*
 * Wraps an inflated FrameLayout that hosts a FastScroller widget. bind casts the root and the
 * constructor looks the scroller up once, leaving the field null when that id is absent.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import app.tfs.R;
import eu.davidea.fastscroller.FastScroller;

/**
 * Views of layout/fast_scroller, found by id.
 */
public final class FastScrollerBinding {
    private final FrameLayout rootView;
    public final FastScroller fastScroller;

    private FastScrollerBinding(FrameLayout rootView) {
        this.rootView = rootView;
        fastScroller = rootView.findViewById(R.id.fastScroller);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static FastScrollerBinding bind(View rootView) {
        return new FastScrollerBinding((FrameLayout) rootView);
    }
}
