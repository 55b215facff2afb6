/*
 * Binds the startup screen, whose only bound content is the loading overlay, to a FrameLayout
 * root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import app.tfs.R;

/**
 * Views of layout/activity_startup, found by id.
 */
public final class ActivityStartupBinding {
    private final FrameLayout rootView;
    public final ViewLoadingOverlayBinding loading;

    private ActivityStartupBinding(FrameLayout rootView) {
        this.rootView = rootView;
        // The view with id loading is handed to ViewLoadingOverlayBinding.bind, so the overlay's
        // inner views are reached through that binding.
        loading = ViewLoadingOverlayBinding.bind(rootView.findViewById(R.id.loading));
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityStartupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityStartupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_startup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityStartupBinding bind(View rootView) {
        // Casts the given view; any root other than a FrameLayout throws ClassCastException here.
        return new ActivityStartupBinding((FrameLayout) rootView);
    }
}
