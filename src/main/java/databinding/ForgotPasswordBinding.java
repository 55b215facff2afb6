/*
 * Builds or wraps the forgot-password dialog, a LinearLayout with an email field and two buttons.
 * inflate creates the tree and optionally appends it to parent before bind casts the root and
 * caches the children.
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
 * Views of layout/d_fragment_forgot_password, found by id.
 */
public final class ForgotPasswordBinding {
    private final LinearLayout rootView;
    public final TextInputEditText emailField;
    public final MaterialButton cancelButton;
    public final MaterialButton submitButton;

    private ForgotPasswordBinding(LinearLayout rootView) {
        this.rootView = rootView;
        emailField = rootView.findViewById(R.id.emailField);
        // The buttons are found by the ids btn_cancel and btn_enter, the same ids
        // DialogCreatePlaylistBinding uses, and are exposed as cancelButton and submitButton.
        cancelButton = rootView.findViewById(R.id.btn_cancel);
        submitButton = rootView.findViewById(R.id.btn_enter);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ForgotPasswordBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.d_fragment_forgot_password, parent, false);
        // With attachToParent true, parent must be non-null or addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ForgotPasswordBinding bind(View rootView) {
        return new ForgotPasswordBinding((LinearLayout) rootView);
    }
}
