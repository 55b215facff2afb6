/*
 * Wraps one profile entry, the name text and avatar image under a LinearLayout root; bind takes a
 * root inflated elsewhere and looks both up once.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.tfs.R;

/**
 * Views of layout/flex_item_select_profile, found by id.
 */
public final class SelectProfileBinding {
    private final LinearLayout rootView;
    public final TextView nameText;
    public final ImageView avatar;

    /**
     * A missing id leaves its field null instead of failing here.
     */
    private SelectProfileBinding(LinearLayout rootView) {
        this.rootView = rootView;
        nameText = rootView.findViewById(R.id.nameText);
        avatar = rootView.findViewById(R.id.avatar);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static SelectProfileBinding bind(View rootView) {
        return new SelectProfileBinding((LinearLayout) rootView);
    }
}
