/*
 * Wraps the solo settings layout, whose only looked-up child is the toolbar; inflate creates the
 * tree and bind wraps its root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import app.tfs.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Views of layout/fragment_solo_settings, found by id.
 */
public final class FragmentSoloSettingsBinding {
    private final LinearLayout rootView;
    public final MaterialToolbar toolbar;

    /**
     * The cast in bind runs before this constructor, so a root of any type other than LinearLayout
     * fails there with ClassCastException and never reaches this point.
     */
    private FragmentSoloSettingsBinding(LinearLayout rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentSoloSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_solo_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentSoloSettingsBinding bind(View rootView) {
        return new FragmentSoloSettingsBinding((LinearLayout) rootView);
    }
}
