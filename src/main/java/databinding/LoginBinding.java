/*
 * Gives typed access to the login form: a toolbar, email and password fields, and the login and
 * forgot-password buttons. inflate builds the tree, bind casts the root to LinearLayout, and the
 * constructor looks up every view by id once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import app.tfs.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Views of layout/fragment_login, found by id.
 */
public final class LoginBinding {
    private final LinearLayout rootView;
    public final MaterialToolbar toolbar;
    public final TextInputEditText emailField;
    public final TextInputEditText passwordField;
    public final MaterialButton loginButton;
    public final MaterialButton forgotPasswordButton;

    /**
     * The text fields hold references to live views, so reading their text later returns the
     * current input, not the text present at construction.
     */
    private LoginBinding(LinearLayout rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        emailField = rootView.findViewById(R.id.emailField);
        passwordField = rootView.findViewById(R.id.passwordField);
        loginButton = rootView.findViewById(R.id.loginButton);
        forgotPasswordButton = rootView.findViewById(R.id.forgotPasswordButton);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static LoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToParent true adds the root to parent after inflation, so parent must be non-null
        // in that case.
        View root = inflater.inflate(R.layout.fragment_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LoginBinding bind(View rootView) {
        return new LoginBinding((LinearLayout) rootView);
    }
}
