/*
 * Wraps an inflated banner whose root must be a FrameLayout, so bind throws ClassCastException for
 * any other root type; the constructor then caches the one image child, which is null if absent.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import app.tfs.R;

/**
 * Views of layout/content_layout_banner, found by id.
 */
public final class ContentLayoutBannerBinding {
    private final FrameLayout rootView;
    public final ImageView image;

    private ContentLayoutBannerBinding(FrameLayout rootView) {
        this.rootView = rootView;
        image = rootView.findViewById(R.id.image);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ContentLayoutBannerBinding bind(View rootView) {
        return new ContentLayoutBannerBinding((FrameLayout) rootView);
    }
}
