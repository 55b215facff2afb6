/*
 * Wraps one recent-search item: its query text, a remove button, and the root itself. bind takes
 * an inflated root and casts it.
 */
package databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.tfs.R;

/**
 * Views of layout/flex_item_recent_search, found by id.
 */
public final class RecentSearchBinding {
    private final LinearLayout rootView;
    public final TextView queryText;
    public final LinearLayout container;
    public final ImageButton removeButton;

    private RecentSearchBinding(LinearLayout rootView) {
        this.rootView = rootView;
        queryText = rootView.findViewById(R.id.queryText);
        // container is not looked up: it is the root, so container and getRoot() return the same
        // LinearLayout.
        container = rootView;
        removeButton = rootView.findViewById(R.id.removeButton);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static RecentSearchBinding bind(View rootView) {
        return new RecentSearchBinding((LinearLayout) rootView);
    }
}
