/*
 * Builds or wraps a FrameLayout host holding a FrameLayout for online content and a
 * FragmentContainerView for the offline view. inflate creates the tree, optionally attaches it,
 * and hands it to bind, which caches both children by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.fragment.app.FragmentContainerView;
import app.tfs.R;

/**
 * Views of layout/app_nav_host_fragment, found by id.
 */
public final class FragmentHostBinding {
    private final FrameLayout rootView;
    public final FrameLayout onlineContent;
    public final FragmentContainerView offlineView;

    private FragmentHostBinding(FrameLayout rootView) {
        this.rootView = rootView;
        onlineContent = rootView.findViewById(R.id.onlineContent);
        offlineView = rootView.findViewById(R.id.offlineView);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentHostBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.app_nav_host_fragment, parent, false);
        // Attaching only after inflation keeps the returned root the host FrameLayout.
        // attachToParent true needs a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentHostBinding bind(View rootView) {
        return new FragmentHostBinding((FrameLayout) rootView);
    }
}
