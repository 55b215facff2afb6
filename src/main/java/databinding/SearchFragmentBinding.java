/*
 * Gives typed access to the search screen: a toolbar, an autocomplete query field, filter and
 * result lists with a refresh wrapper, an empty-state block with title and message, and an offline
 * switch in its row. inflate builds the tree, bind casts the root to LinearLayout, and the
 * constructor resolves each view once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.tfs.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Views of layout/fragment_search, found by id.
 */
public final class SearchFragmentBinding {
    private final LinearLayout rootView;
    public final MaterialToolbar toolbar;
    public final AutoCompleteTextView searchInput;
    public final RecyclerView filterList;
    public final RecyclerView resultsList;
    public final SwipeRefreshLayout swipeRefresh;
    public final LinearLayout emptyContainer;
    public final TextView emptyTitle;
    public final TextView emptyMessage;
    public final SwitchMaterial offlineSwitch;
    public final LinearLayout offlineRow;

    /**
     * All ten references are fixed here, so views swapped in later are not seen. A missing id
     * yields null, and a mismatched type throws ClassCastException.
     */
    private SearchFragmentBinding(LinearLayout rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        searchInput = rootView.findViewById(R.id.searchInput);
        filterList = rootView.findViewById(R.id.filterList);
        resultsList = rootView.findViewById(R.id.resultsList);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        emptyContainer = rootView.findViewById(R.id.emptyContainer);
        emptyTitle = rootView.findViewById(R.id.emptyTitle);
        emptyMessage = rootView.findViewById(R.id.emptyMessage);
        offlineSwitch = rootView.findViewById(R.id.offlineSwitch);
        offlineRow = rootView.findViewById(R.id.offlineRow);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static SearchFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent supplies the root's layout params even when the root is not attached.
        // attachToParent then needs a non-null parent for addView.
        View root = inflater.inflate(R.layout.fragment_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SearchFragmentBinding bind(View rootView) {
        return new SearchFragmentBinding((LinearLayout) rootView);
    }
}
