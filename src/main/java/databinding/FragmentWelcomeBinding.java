/*
 * Exposes the welcome screen's message text and continue button: inflate builds the view tree,
 * bind casts the root, and the constructor resolves both views by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.tfs.R;
import com.google.android.material.button.MaterialButton;

/**
 * Views of layout/fragment_welcome, found by id.
 */
public final class FragmentWelcomeBinding {
    private final LinearLayout rootView;
    public final TextView messageText;
    public final MaterialButton continueButton;

    /**
     * findViewById is generic, so its result is only type-checked when it is assigned here. If the
     * view found for continueButton is not a MaterialButton, the assignment throws
     * ClassCastException.
     */
    private FragmentWelcomeBinding(LinearLayout rootView) {
        this.rootView = rootView;
        messageText = rootView.findViewById(R.id.messageText);
        continueButton = rootView.findViewById(R.id.continueButton);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentWelcomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_welcome, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentWelcomeBinding bind(View rootView) {
        return new FragmentWelcomeBinding((LinearLayout) rootView);
    }
}
