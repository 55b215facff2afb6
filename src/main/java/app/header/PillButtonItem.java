/*
 * Builds selectable pill buttons for a list. Each item keeps a key, a label, a click listener, and
 * whether its key matched the selected key given at construction. The holder shows the label,
 * marks the selected pill as activated, and passes clicks to the listener along with the item
 * itself.
 */
package app.header;

import recycler.ItemListAdapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.tfs.AppResources;
import app.tfs.adapter.BaseItemAdapter;
import viewholder.BaseItemViewHolder;
import databinding.PillButtonBinding;

import java.util.List;

public class PillButtonItem extends BaseItemAdapter {

    /**
     * Public, so a PillClickListener can read it from the item passed to onPillClick.
     */
    public final String key;
    private final String label;
    private final boolean selected;
    private final PillClickListener listener;

    public PillButtonItem(String key, String label, String selectedKey, PillClickListener listener) {
        this.key = key;
        this.label = label;
        // A null selectedKey throws NullPointerException here, while a null key with a non-null
        // selectedKey is simply not selected. Selection is fixed for the item's life, so a new
        // selection needs new items.
        selected = selectedKey.equals(key);
        this.listener = listener;
    }

    @Override
    public int getLayoutRes() {
        return AppResources.Layout.flex_item_pill_button;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PillButtonItem && obj.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // Only the layout and the key form the identity, so a pill whose selection changed still
        // equals its old instance.
        return (getLayoutRes() + key).hashCode();
    }

    @Override
    public void bindHolderWithPayloads(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItem(adapter, (PillViewHolder) holder, position, payloads);
    }

    public void bindItem(ItemListAdapter adapter, PillViewHolder holder, int position, List payloads) {
        holder.bindView(position, this);
    }

    @Override
    public PillViewHolder createHolder(View view, ItemListAdapter adapter) {
        return new PillViewHolder(view, adapter, false);
    }

    public static class PillViewHolder extends BaseItemViewHolder {
        private final PillButtonBinding binding;

        public PillViewHolder(View view, ItemListAdapter adapter, boolean stickyHeader) {
            super(view, adapter, stickyHeader);
            binding = PillButtonBinding.bind(view);
        }

        private static void onPillClicked(PillButtonItem entry, View view) {
            if (entry.listener != null) {
                entry.listener.onPillClick(entry);
            }
        }

        public void bindView(int position, PillButtonItem pillButtonItem) {
            binding.button.setText(pillButtonItem.label);
            // Sets the view's activated state, which state-list drawables can style.
            binding.button.setActivated(pillButtonItem.selected);
            binding.button.setOnClickListener(v -> onPillClicked(pillButtonItem, v));
        }

    }

    public interface PillClickListener {
        void onPillClick(PillButtonItem entry);
    }

}
