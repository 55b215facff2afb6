/*
 * Turns the playlist screen's layout into typed view references. inflate builds the view tree and
 * attaches it if asked, then bind casts the root and the constructor looks up each child once.
 * Callers keep the binding and reach the tree through getRoot and the public fields.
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
 * Views of layout/fragment_playlist, found by id.
 */
public final class FragmentPlaylistBinding {
    private final CoordinatorLayout rootView;
    public final AppBarLayout appBar;
    public final TextView titleText;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout swipeRefresh;
    public final ImageButton addButton;
    public final ImageButton editButton;

    /**
     * Each lookup runs once here, so the fields point at the views present at construction. An id
     * absent from the tree leaves its field null, and a view of another type throws
     * ClassCastException.
     */
    private FragmentPlaylistBinding(CoordinatorLayout rootView) {
        this.rootView = rootView;
        appBar = rootView.findViewById(R.id.appBar);
        titleText = rootView.findViewById(R.id.titleText);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        addButton = rootView.findViewById(R.id.addButton);
        editButton = rootView.findViewById(R.id.editButton);
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static FragmentPlaylistBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false still lets the inflater build the root's layout
        // params from parent, and addView then uses those params. attachToParent with a null
        // parent throws NullPointerException.
        View root = inflater.inflate(R.layout.fragment_playlist, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentPlaylistBinding bind(View rootView) {
        return new FragmentPlaylistBinding((CoordinatorLayout) rootView);
    }
}
