/*
 * Binds a collection section: a title, a more button, a RecyclerView for its items and a shimmer
 * layout, all under a LinearLayout root given to bind.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.tfs.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;

/**
 * Views of layout/content_collection_section, found by id.
 */
public final class CollectionSectionBinding {
    private final LinearLayout rootView;
    public final TextView title;
    public final MaterialButton moreButton;
    public final RecyclerView recyclerView;
    public final ShimmerFrameLayout shimmerLayout;

    private CollectionSectionBinding(LinearLayout rootView) {
        this.rootView = rootView;
        title = rootView.findViewById(R.id.title);
        moreButton = rootView.findViewById(R.id.moreButton);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        // The shimmer layout and the RecyclerView are bound side by side; which of them is shown
        // at a time is set by callers, not here.
        shimmerLayout = rootView.findViewById(R.id.shimmerLayout);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static CollectionSectionBinding bind(View rootView) {
        return new CollectionSectionBinding((LinearLayout) rootView);
    }
}
