/*
 * Wraps a header row with previous and next buttons; bind takes a root inflated elsewhere, casts
 * it to LinearLayout and finds both buttons once.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import app.tfs.R;
import com.google.android.material.button.MaterialButton;

/**
 * Views of layout/content_header_play_shuffle, found by id.
 */
public final class PlayShuffleBinding {
    private final LinearLayout rootView;
    public final MaterialButton previousButton;
    public final MaterialButton nextButton;

    /**
     * Each button field is null if its id is missing from the passed tree.
     */
    private PlayShuffleBinding(LinearLayout rootView) {
        this.rootView = rootView;
        previousButton = rootView.findViewById(R.id.previousButton);
        nextButton = rootView.findViewById(R.id.nextButton);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static PlayShuffleBinding bind(View rootView) {
        return new PlayShuffleBinding((LinearLayout) rootView);
    }
}
