package recycler;

import java.util.List;

import app.tfs.adapter.ItemAdapter;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * The list adapter of every screen: FlexibleAdapter over the app's ItemAdapter rows. Endless
 * loading, scrollable headers, section headers, drag and the fast scroller come from
 * FlexibleAdapter; its EndlessScrollListener and OnItemMoveListener are the listener types.
 */
public class ItemListAdapter extends FlexibleAdapter<ItemAdapter> {

    public ItemListAdapter(List items) {
        super(items);
    }

    public ItemListAdapter(List items, Object listeners, boolean stableIds) {
        super(items, listeners, stableIds);
    }
}
