/*
 * Holds a title, a subtitle and an aspect-ratio image under a LinearLayout root. The caller
 * inflates the layout, and bind casts the root and finds the three views once.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.tfs.R;
import com.zenrirex.widget.AspectRatioImageView;

/**
 * Views of layout/content_layout_square, found by id.
 */
public final class SquarePhotoBinding {
    private final LinearLayout rootView;
    public final TextView title;
    public final TextView subtitle;
    public final AspectRatioImageView image;

    private SquarePhotoBinding(LinearLayout rootView) {
        this.rootView = rootView;
        title = rootView.findViewById(R.id.title);
        subtitle = rootView.findViewById(R.id.subtitle);
        // If the view with id image is not an AspectRatioImageView, this assignment throws
        // ClassCastException.
        image = rootView.findViewById(R.id.image);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static SquarePhotoBinding bind(View rootView) {
        return new SquarePhotoBinding((LinearLayout) rootView);
    }
}
