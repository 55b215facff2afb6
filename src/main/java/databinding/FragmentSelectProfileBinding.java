/*
 * Gives typed access to the profile-selection screen's toolbar and list: inflate creates the tree,
 * bind casts its root to LinearLayout, and the constructor resolves both children by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import app.tfs.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Views of layout/fragment_select_profile, found by id.
 */
public final class FragmentSelectProfileBinding {
    private final LinearLayout rootView;
    public final MaterialToolbar toolbar;
    public final RecyclerView recyclerView;

    /**
     * Both lookups search the root and its descendants once, and a missing id yields a null field.
     */
    private FragmentSelectProfileBinding(LinearLayout rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        recyclerView = rootView.findViewById(R.id.recyclerView);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentSelectProfileBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching gives the root layout params derived from
        // parent. Attachment, when requested, is a separate addView, so attachToParent needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.fragment_select_profile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentSelectProfileBinding bind(View rootView) {
        return new FragmentSelectProfileBinding((LinearLayout) rootView);
    }
}
