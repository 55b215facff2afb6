/*
 * Builds or wraps the offline screen, a LinearLayout with a profile image and primary and
 * secondary buttons. inflate creates the tree and appends it to parent only when attachToParent is
 * true, then bind casts the root and the constructor caches the three children by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import app.tfs.R;
import com.google.android.material.button.MaterialButton;

/**
 * Views of layout/fragment_offline, found by id.
 */
public final class FragmentOfflineBinding {
    private final LinearLayout rootView;
    public final ImageView profileImage;
    public final MaterialButton primaryButton;
    public final MaterialButton secondaryButton;

    private FragmentOfflineBinding(LinearLayout rootView) {
        this.rootView = rootView;
        profileImage = rootView.findViewById(R.id.profileImage);
        primaryButton = rootView.findViewById(R.id.primaryButton);
        secondaryButton = rootView.findViewById(R.id.secondaryButton);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentOfflineBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach stays false in the inflater call so the returned view is the inflated root. A
        // null parent is fine unless attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_offline, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentOfflineBinding bind(View rootView) {
        return new FragmentOfflineBinding((LinearLayout) rootView);
    }
}
