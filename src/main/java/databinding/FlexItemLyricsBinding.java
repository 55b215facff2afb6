/*
 * Wraps one lyrics list item, a FrameLayout root with a single text view cached by id at
 * construction. bind throws ClassCastException if the root is another type.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import app.tfs.R;

/**
 * Views of layout/flex_item_lyrics, found by id.
 */
public final class FlexItemLyricsBinding {
    private final FrameLayout rootView;
    public final TextView text;

    private FlexItemLyricsBinding(FrameLayout rootView) {
        this.rootView = rootView;
        text = rootView.findViewById(R.id.text);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static FlexItemLyricsBinding bind(View rootView) {
        return new FlexItemLyricsBinding((FrameLayout) rootView);
    }
}
