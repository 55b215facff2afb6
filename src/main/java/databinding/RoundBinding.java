/*
 * Gives typed access to a title, subtitle and image under a LinearLayout root; bind takes a root
 * inflated elsewhere and the constructor finds the three views once.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.tfs.R;

/**
 * Views of layout/content_layout_round, found by id.
 */
public final class RoundBinding {
    private final LinearLayout rootView;
    public final TextView tvTitle;
    public final TextView tvSubtitle;
    public final ImageView ivImage;

    /**
     * ListTileBinding uses the same three ids, but each binding searches only its own root, so the
     * ids do not clash.
     */
    private RoundBinding(LinearLayout rootView) {
        this.rootView = rootView;
        tvTitle = rootView.findViewById(R.id.tvTitle);
        tvSubtitle = rootView.findViewById(R.id.tvSubtitle);
        ivImage = rootView.findViewById(R.id.ivImage);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static RoundBinding bind(View rootView) {
        return new RoundBinding((LinearLayout) rootView);
    }
}
