/*
 * Wraps a small banner row rooted at a LinearLayout: bind casts the view, and the constructor
 * looks up the image and title once, so later accesses are plain field reads instead of tree
 * searches.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.tfs.R;

/**
 * Views of layout/content_layout_banner_small, found by id.
 */
public final class ContentLayoutBannerSmallBinding {
    private final LinearLayout rootView;
    public final ImageView image;
    public final TextView title;

    private ContentLayoutBannerSmallBinding(LinearLayout rootView) {
        this.rootView = rootView;
        image = rootView.findViewById(R.id.image);
        title = rootView.findViewById(R.id.title);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ContentLayoutBannerSmallBinding bind(View rootView) {
        return new ContentLayoutBannerSmallBinding((LinearLayout) rootView);
    }
}
