/*
 * Builds or wraps the create-playlist dialog, a LinearLayout with a name input and cancel and
 * enter buttons. inflate creates the view tree, optionally appends it to parent, then hands it to
 * bind, which casts the root and caches each child by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import app.tfs.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Views of layout/d_fragment_create_playlist, found by id.
 */
public final class DialogCreatePlaylistBinding {
    private final LinearLayout rootView;
    public final TextInputEditText editName;
    public final MaterialButton btnCancel;
    public final MaterialButton btnEnter;

    private DialogCreatePlaylistBinding(LinearLayout rootView) {
        this.rootView = rootView;
        editName = rootView.findViewById(R.id.editName);
        btnCancel = rootView.findViewById(R.id.btn_cancel);
        btnEnter = rootView.findViewById(R.id.btn_enter);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static DialogCreatePlaylistBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach false lets the root take layout params from parent. With
        // attachToParent true and a null parent, the call fails at addView.
        View root = inflater.inflate(R.layout.d_fragment_create_playlist, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogCreatePlaylistBinding bind(View rootView) {
        return new DialogCreatePlaylistBinding((LinearLayout) rootView);
    }
}
