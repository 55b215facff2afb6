/*
 * Wraps a latest-release row rooted at a LinearLayout and caches its image, title and subtitle
 * after one lookup each.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.tfs.R;

/**
 * Views of layout/content_layout_latest_release, found by id.
 */
public final class ContentLayoutLatestReleaseBinding {
    private final LinearLayout rootView;
    public final LinearLayout container;
    public final ImageView image;
    public final TextView title;
    public final TextView subtitle;

    private ContentLayoutLatestReleaseBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // container is not looked up by id. It is the same object as rootView, so getRoot and
        // container always return one view.
        container = rootView;
        image = rootView.findViewById(R.id.image);
        title = rootView.findViewById(R.id.title);
        subtitle = rootView.findViewById(R.id.subtitle);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ContentLayoutLatestReleaseBinding bind(View rootView) {
        return new ContentLayoutLatestReleaseBinding((LinearLayout) rootView);
    }
}
