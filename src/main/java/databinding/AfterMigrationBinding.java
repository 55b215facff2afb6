/*
 * Binds the message text and enter button of the after-migration layout; there is only the
 * three-argument inflate, so a caller always passes a parent argument, which may be null.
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
 * Views of layout/d_fragment_after_standard_migration, found by id.
 */
public final class AfterMigrationBinding {
    private final LinearLayout rootView;
    public final TextView message;
    public final MaterialButton button;

    private AfterMigrationBinding(LinearLayout rootView) {
        this.rootView = rootView;
        message = rootView.findViewById(R.id.message);
        // The field named button holds the view with id btn_enter.
        button = rootView.findViewById(R.id.btn_enter);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static AfterMigrationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.d_fragment_after_standard_migration, parent, false);
        // addView on a null parent throws, so attachToParent must be false when no parent is
        // given.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AfterMigrationBinding bind(View rootView) {
        return new AfterMigrationBinding((LinearLayout) rootView);
    }
}
