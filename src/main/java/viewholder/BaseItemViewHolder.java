package viewholder;

import android.view.View;

import eu.davidea.viewholders.FlexibleViewHolder;

import recycler.ItemListAdapter;

/**
 * Holder of every list row. stickyHeader wraps the row so a section header can stick.
 */
public abstract class BaseItemViewHolder extends FlexibleViewHolder {

    public BaseItemViewHolder(View view, ItemListAdapter adapter) {
        super(view, adapter);
    }

    public BaseItemViewHolder(View view, ItemListAdapter adapter, boolean stickyHeader) {
        super(view, adapter, stickyHeader);
    }
}
