/*
 * Wraps an inflated up-next header rooted at a LinearLayout, caching its album label and its
 * shuffle and repeat buttons after one id lookup each in the constructor.
 */
package databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.tfs.R;

/**
 * Views of layout/content_header_up_next, found by id.
 */
public final class ContentHeaderUpNextBinding {
    private final LinearLayout rootView;
    public final TextView albumText;
    public final ImageButton shuffleButton;
    public final ImageButton repeatButton;

    private ContentHeaderUpNextBinding(LinearLayout rootView) {
        this.rootView = rootView;
        albumText = rootView.findViewById(R.id.albumText);
        // The shuffle and repeat fields are found by the ids btnShuffle and btnRepeat, whose names
        // differ from the field names.
        shuffleButton = rootView.findViewById(R.id.btnShuffle);
        repeatButton = rootView.findViewById(R.id.btnRepeat);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ContentHeaderUpNextBinding bind(View rootView) {
        return new ContentHeaderUpNextBinding((LinearLayout) rootView);
    }
}
