package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.tfs.R;

/**
 * Views of the row layouts flex_item_nav_list and flex_item_context_menu, found by id in a view that is already inflated; a field is null when
 * the bound layout lacks its view.
 */
public final class ContextMenuBinding {
    private final LinearLayout rootView;
    public final TextView title;
    public final TextView subtitle;
    public final ImageView detail;
    public final ImageView icon;
    public final ImageView image;
    public final TextView count;
    public final LinearLayout container;

    private ContextMenuBinding(LinearLayout rootView) {
        this.rootView = rootView;
        title = rootView.findViewById(R.id.title);
        subtitle = rootView.findViewById(R.id.subtitle);
        detail = rootView.findViewById(R.id.detail);
        icon = rootView.findViewById(R.id.icon);
        image = rootView.findViewById(R.id.image);
        count = rootView.findViewById(R.id.count);
        container = rootView.findViewById(R.id.container);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ContextMenuBinding bind(View rootView) {
        return new ContextMenuBinding((LinearLayout) rootView);
    }
}
