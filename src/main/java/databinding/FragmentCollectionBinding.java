/*
 * Builds or wraps a collection screen: a CoordinatorLayout with an app bar carrying a title and
 * back, menu and share buttons, and a list inside a swipe-to-refresh wrapper. inflate creates the
 * tree, attaches it only when attachToParent is set, and hands the root to bind. bind casts the
 * root, and the constructor performs one id lookup per child.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.tfs.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Views of layout/fragment_collection, found by id.
 */
public final class FragmentCollectionBinding {
    private final CoordinatorLayout rootView;
    public final AppBarLayout appBar;
    public final ImageButton backButton;
    public final TextView titleView;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout swipeRefresh;
    public final ImageButton menuButton;
    public final ImageButton shareButton;

    /**
     * Each field is assigned once here. A child absent from the layout leaves its field null for
     * the whole life of the binding, because the fields are final.
     */
    private FragmentCollectionBinding(CoordinatorLayout rootView) {
        this.rootView = rootView;
        appBar = rootView.findViewById(R.id.appBar);
        backButton = rootView.findViewById(R.id.backButton);
        titleView = rootView.findViewById(R.id.titleView);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        menuButton = rootView.findViewById(R.id.menuButton);
        shareButton = rootView.findViewById(R.id.shareButton);
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static FragmentCollectionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_collection, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentCollectionBinding bind(View rootView) {
        return new FragmentCollectionBinding((CoordinatorLayout) rootView);
    }
}
