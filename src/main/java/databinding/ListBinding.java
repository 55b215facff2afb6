/*
 * Binds the endless-list screen: a toolbar, a refreshable RecyclerView in a container, sort,
 * search and view-mode controls, and empty and loading views. inflate creates the tree, bind casts
 * its root, and the constructor resolves each view once. The view for the fast-scroller subtree
 * gets its own nested binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.tfs.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * Views of layout/fragment_recycler_view_endless, found by id.
 */
public final class ListBinding {
    private final LinearLayout rootView;
    public final MaterialToolbar toolbar;
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView recyclerView;
    public final FrameLayout listContainer;
    public final FastScrollerBinding fastScrollerLayout;
    public final MaterialButton sortButton;
    public final FrameLayout searchBar;
    public final EditText searchInput;
    public final MaterialButton viewModeButton;
    public final TextView emptyView;
    public final CircularProgressIndicator loadingView;

    /**
     * Every field is fixed at construction. A view whose id is missing from the layout gives a
     * null field, and one of another type throws ClassCastException.
     */
    private ListBinding(LinearLayout rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        listContainer = rootView.findViewById(R.id.listContainer);
        // The view with id fastScrollerLayout is handed to FastScrollerBinding.bind, so the nested
        // binding is created from that view while this constructor runs.
        fastScrollerLayout = FastScrollerBinding.bind(rootView.findViewById(R.id.fastScrollerLayout));
        sortButton = rootView.findViewById(R.id.sortButton);
        searchBar = rootView.findViewById(R.id.searchBar);
        searchInput = rootView.findViewById(R.id.searchInput);
        viewModeButton = rootView.findViewById(R.id.viewModeButton);
        emptyView = rootView.findViewById(R.id.emptyView);
        loadingView = rootView.findViewById(R.id.loadingView);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the root take layout params from parent
        // without being added to it. attachToParent then adds the root explicitly and needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.fragment_recycler_view_endless, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ListBinding bind(View rootView) {
        return new ListBinding((LinearLayout) rootView);
    }
}
