/*
 * Builds or wraps the downloaded-items screen, a LinearLayout with a toolbar, a list, an
 * empty-state text and a swipe-to-refresh wrapper. inflate creates the tree, optionally appends it
 * to parent, and returns bind's result, which caches each child by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.tfs.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Views of layout/fragment_downloaded, found by id.
 */
public final class FragmentDownloadedBinding {
    private final LinearLayout rootView;
    public final MaterialToolbar toolbar;
    public final RecyclerView list;
    public final TextView emptyView;
    public final SwipeRefreshLayout swipeRefresh;

    private FragmentDownloadedBinding(LinearLayout rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        // The list is found by the id list rather than recyclerView, unlike the other screen
        // bindings here.
        list = rootView.findViewById(R.id.list);
        emptyView = rootView.findViewById(R.id.emptyView);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentDownloadedBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_downloaded, parent, false);
        // parent must be non-null when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentDownloadedBinding bind(View rootView) {
        return new FragmentDownloadedBinding((LinearLayout) rootView);
    }
}
