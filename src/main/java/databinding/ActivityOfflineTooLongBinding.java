/*
 * Finds the three buttons and the loading overlay of the offline-too-long screen once, at bind
 * time, and keeps them in final fields; the root must be a FrameLayout or bind fails on the cast.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import app.tfs.R;
import com.google.android.material.button.MaterialButton;

/**
 * Views of layout/activity_offline_too_long, found by id.
 */
public final class ActivityOfflineTooLongBinding {
    private final FrameLayout rootView;
    public final MaterialButton wifiSettingsButton;
    public final MaterialButton retryButton;
    public final MaterialButton syncButton;
    public final ViewLoadingOverlayBinding progress;

    private ActivityOfflineTooLongBinding(FrameLayout rootView) {
        this.rootView = rootView;
        wifiSettingsButton = rootView.findViewById(R.id.wifiSettingsButton);
        retryButton = rootView.findViewById(R.id.retryButton);
        syncButton = rootView.findViewById(R.id.syncButton);
        // The overlay is a layout of its own, reached through its binding rather than as a raw
        // view.
        progress = ViewLoadingOverlayBinding.bind(rootView.findViewById(R.id.progress));
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityOfflineTooLongBinding inflate(LayoutInflater inflater) {
        // Without a parent there is nothing to attach to, so attachToParent is false and the root
        // gets no layout params from a parent.
        return inflate(inflater, null, false);
    }

    public static ActivityOfflineTooLongBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_offline_too_long, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityOfflineTooLongBinding bind(View rootView) {
        return new ActivityOfflineTooLongBinding((FrameLayout) rootView);
    }
}
