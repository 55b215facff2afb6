package sections;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.tfs.adapter.BaseItemAdapter;

import recycler.ItemListAdapter;

import viewholder.BoundHolderList;

/**
 * A header row that keeps the holders it has bound, so a change can be pushed to them without a
 * rebind.
 */
public abstract class BaseHeaderItem<VH extends RecyclerView.ViewHolder> extends BaseItemAdapter {

    private final BoundHolderList<VH> holders = new BoundHolderList<>();

    @Override
    public void bindHolderWithPayloads(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        holders.add((VH) holder);
        bindHeaderViewHolder(adapter, holder, position, payloads);
    }

    protected abstract void bindHeaderViewHolder(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads);

    protected void applyToHolders(Consumer<VH> action) {
        holders.forEach(action);
    }
}
