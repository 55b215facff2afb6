package app.tfs.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import recycler.ItemListAdapter;

import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * Contract for one section of an ItemListAdapter list. It creates and binds its own holders, reports
 * behaviour flags and handles clicks.
 */
public interface ItemAdapter extends IFlexible<FlexibleViewHolder> {
    RecyclerView.ViewHolder createHolder(View view, ItemListAdapter adapter);

    void bindHolder(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position);

    void bindHolderWithPayloads(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position, List<Object> payloads);

    boolean isEnabled();

    boolean isDismissible();

    boolean isDraggable();

    boolean isSelectable();

    boolean isHidden();

    void onItemClick(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position);

    void onItemLongClick(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position);

    int getLayoutRes();

    /**
     * Declared separately from getLayoutRes; BaseItemAdapter makes it return getLayoutRes.
     */
    int getCount();

    String getPositionLabel(int position);

    boolean isCompatibleWith(ItemAdapter other);

    void setHidden(boolean hidden);

    void setDismissible(boolean dismissible);

    void setDraggable(boolean draggable);
}
