/*
 * Builds or wraps a FrameLayout holding one circular progress indicator. inflate creates the tree,
 * optionally attaches it, and returns the result of bind, which caches the indicator by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import app.tfs.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * Views of layout/inc_progress_indicator, found by id.
 */
public final class DownloadProgressBinding {
    private final FrameLayout rootView;
    public final CircularProgressIndicator progressBar;

    private DownloadProgressBinding(FrameLayout rootView) {
        this.rootView = rootView;
        progressBar = rootView.findViewById(R.id.progressBar);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static DownloadProgressBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.inc_progress_indicator, parent, false);
        // Attaching here rather than in the inflater call keeps the inflated root as the returned
        // view, so bind receives the FrameLayout and not parent. A null parent with attachToParent
        // true throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DownloadProgressBinding bind(View rootView) {
        return new DownloadProgressBinding((FrameLayout) rootView);
    }
}
