/*
 * Builds or wraps the PIN entry screen, a LinearLayout with a toolbar, a PIN input and a profile
 * image. inflate creates the tree and attaches it only when asked, then bind casts the root and
 * the constructor caches the three children by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import app.tfs.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Views of layout/fragment_enter_pin, found by id.
 */
public final class FragmentEnterPinBinding {
    private final LinearLayout rootView;
    public final MaterialToolbar toolbar;
    public final EditText pinInput;
    public final ImageView profileImage;

    private FragmentEnterPinBinding(LinearLayout rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        pinInput = rootView.findViewById(R.id.pinInput);
        profileImage = rootView.findViewById(R.id.profileImage);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentEnterPinBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attach false, the inflated root is returned rather than parent, and that root is
        // what bind must receive for its LinearLayout cast.
        View root = inflater.inflate(R.layout.fragment_enter_pin, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentEnterPinBinding bind(View rootView) {
        return new FragmentEnterPinBinding((LinearLayout) rootView);
    }
}
