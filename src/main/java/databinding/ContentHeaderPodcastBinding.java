/*
 * Holds the views of a podcast header row. bind takes a view that is already inflated and casts it
 * to LinearLayout, and the private constructor looks up nine children by resource id once, storing
 * them in final fields. Each field is null when the bound tree has no view with that id, so
 * callers check before use.
 */
package databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.tfs.R;
import com.google.android.material.button.MaterialButton;

/**
 * Views of layout/content_header_podcast, found by id.
 */
public final class ContentHeaderPodcastBinding {
    private final LinearLayout rootView;
    public final TextView title;
    public final TextView subtitle;
    public final TextView description;
    public final ImageView image;
    public final View imageOverlay;
    public final MaterialButton actionButton;
    public final MaterialButton subscribeButton;
    public final MaterialButton unsubscribeButton;
    public final ImageButton descriptionButton;

    /**
     * Each lookup searches rootView and its descendants. A child whose type differs from the
     * field's declared type fails at that assignment with ClassCastException.
     */
    private ContentHeaderPodcastBinding(LinearLayout rootView) {
        this.rootView = rootView;
        title = rootView.findViewById(R.id.title);
        subtitle = rootView.findViewById(R.id.subtitle);
        description = rootView.findViewById(R.id.description);
        image = rootView.findViewById(R.id.image);
        imageOverlay = rootView.findViewById(R.id.imageOverlay);
        actionButton = rootView.findViewById(R.id.actionButton);
        subscribeButton = rootView.findViewById(R.id.subscribeButton);
        unsubscribeButton = rootView.findViewById(R.id.unsubscribeButton);
        descriptionButton = rootView.findViewById(R.id.descriptionButton);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ContentHeaderPodcastBinding bind(View rootView) {
        return new ContentHeaderPodcastBinding((LinearLayout) rootView);
    }
}
