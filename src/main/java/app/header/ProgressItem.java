/*
 * Shows a loading row in a list. It carries no data and binding does nothing, so the row looks
 * just as its layout inflates.
 */
package app.header;

import recycler.ItemListAdapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.tfs.AppResources;
import app.tfs.adapter.BaseItemAdapter;
import viewholder.BaseItemViewHolder;

import java.util.List;

public class ProgressItem extends BaseItemAdapter {

    @Override
    public int getLayoutRes() {
        return AppResources.Layout.progress_item;
    }

    @Override
    public boolean equals(Object obj) {
        // Uses identity equality, so each instance differs from every other progress item.
        return this == obj;
    }

    @Override
    public String getPositionLabel(int position) {
        // Returns an empty string, so this row supplies no text wherever position labels are
        // shown.
        return "";
    }

    @Override
    public void bindHolderWithPayloads(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItem(adapter, (ProgressViewHolder) holder, position, payloads);
    }

    public void bindItem(ItemListAdapter adapter, ProgressViewHolder holder, int position, List payloads) {
    }

    @Override
    public ProgressViewHolder createHolder(View view, ItemListAdapter adapter) {
        return new ProgressViewHolder(view, adapter);
    }

    public static class ProgressViewHolder extends BaseItemViewHolder {
        ProgressViewHolder(View view, ItemListAdapter adapter) {
            super(view, adapter);
        }
    }

}
