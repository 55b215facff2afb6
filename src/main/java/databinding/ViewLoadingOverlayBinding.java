/*
 * Wraps an overlay whose FrameLayout root holds a circular progress indicator with a title and
 * subtitle. bind takes a root inflated elsewhere, casts it, and finds the three views once.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import app.tfs.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * Views of layout/view_loading_overlay, found by id.
 */
public final class ViewLoadingOverlayBinding {
    private final FrameLayout rootView;
    public final CircularProgressIndicator loader;
    public final TextView title;
    public final TextView subtitle;

    /**
     * The root must be a FrameLayout, or the cast in bind fails before this runs. Missing ids
     * leave their fields null.
     */
    private ViewLoadingOverlayBinding(FrameLayout rootView) {
        this.rootView = rootView;
        loader = rootView.findViewById(R.id.loader);
        title = rootView.findViewById(R.id.title);
        subtitle = rootView.findViewById(R.id.subtitle);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ViewLoadingOverlayBinding bind(View rootView) {
        return new ViewLoadingOverlayBinding((FrameLayout) rootView);
    }
}
