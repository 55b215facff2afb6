/*
 * Gives typed access to a bottom-sheet context menu: a header with image, title, subtitle and
 * close button, a separator, and a RecyclerView. inflate builds the tree, bind casts the root to
 * LinearLayout, and the constructor resolves each view once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.tfs.R;

/**
 * Views of layout/bottom_sheet_dialog_context_menu, found by id.
 */
public final class SheetBinding {
    private final LinearLayout rootView;
    public final LinearLayout header;
    /**
     * separator is typed as a plain View, so a view of any type with that id is accepted without a
     * cast failure.
     */
    public final View separator;
    public final ImageView image;
    public final TextView title;
    public final TextView subtitle;
    public final ImageButton closeButton;
    public final RecyclerView recycler;

    private SheetBinding(LinearLayout rootView) {
        this.rootView = rootView;
        header = rootView.findViewById(R.id.header);
        separator = rootView.findViewById(R.id.separator);
        image = rootView.findViewById(R.id.image);
        title = rootView.findViewById(R.id.title);
        subtitle = rootView.findViewById(R.id.subtitle);
        closeButton = rootView.findViewById(R.id.closeButton);
        recycler = rootView.findViewById(R.id.recycler);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static SheetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToParent true adds the root to parent after inflation, so parent must then be
        // non-null.
        View root = inflater.inflate(R.layout.bottom_sheet_dialog_context_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SheetBinding bind(View rootView) {
        return new SheetBinding((LinearLayout) rootView);
    }
}
