/*
 * Builds or wraps the dashboard screen, a CoordinatorLayout holding a list, a swipe-to-refresh
 * wrapper, and a toolbar inside an app bar. inflate creates the tree and passes it to bind, which
 * casts the root and lets the constructor cache each child by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.tfs.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Views of layout/fragment_dashboard, found by id.
 */
public final class DashboardBinding {
    private final CoordinatorLayout rootView;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout swipeRefresh;
    public final MaterialToolbar toolbar;
    public final AppBarLayout toolbarLayout;

    private DashboardBinding(CoordinatorLayout rootView) {
        this.rootView = rootView;
        recyclerView = rootView.findViewById(R.id.recyclerView);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbarLayout = rootView.findViewById(R.id.toolbarLayout);
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static DashboardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false still lets parent supply layout params, while the explicit
        // addView below decides attaching. If attachToParent is true, parent must be non-null or
        // addView throws NullPointerException.
        View root = inflater.inflate(R.layout.fragment_dashboard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DashboardBinding bind(View rootView) {
        return new DashboardBinding((CoordinatorLayout) rootView);
    }
}
