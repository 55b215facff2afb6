/*
 * Displays a block of description text in a list, either as plain text or as HTML with links
 * through AppUtil. The item carries the string and a linkify flag, and its holder picks the text
 * source at bind time.
 */
package app.header;

import recycler.ItemListAdapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.tfs.AppResources;
import app.tfs.adapter.BaseItemAdapter;
import app.tfs.menu.AppUtil;
import databinding.DescriptionBinding;
import viewholder.BaseItemViewHolder;

import java.util.List;

public class DescriptionItem extends BaseItemAdapter {
    
    /**
     * Resource used by bindText only when text is null; a value of zero or less means no resource.
     */
    private int textResId = -1;
    private final boolean linkify;
    private String text;

    public DescriptionItem(String text, boolean linkify) {
        this.text = text;
        this.linkify = linkify;
    }

    @Override
    public int getLayoutRes() {
        return AppResources.Layout.flex_item_desc;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DescriptionItem && obj.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // getLayoutRes() + textResId adds two ints before the string join. Layout 100 with
        // textResId -1 and text "abc" gives "99abc"; a null text joins as "null".
        return (getLayoutRes() + textResId + text).hashCode();
    }

    @Override
    public void bindHolderWithPayloads(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItem(adapter, (DescriptionViewHolder) holder, position, payloads);
    }

    public void bindItem(ItemListAdapter adapter, DescriptionViewHolder holder, int position, List payloads) {
        holder.bindText(this);
    }

    @Override
    public DescriptionViewHolder createHolder(View view, ItemListAdapter adapter) {
        return new DescriptionViewHolder(view, adapter, false, this);
    }

    public static class DescriptionViewHolder extends BaseItemViewHolder {
        private final DescriptionBinding binding;

        public DescriptionViewHolder(View view, ItemListAdapter adapter, boolean stickyHeader, DescriptionItem item) {
            super(view, adapter, stickyHeader);
            binding = DescriptionBinding.bind(view);
        }

        /**
         * Non-null text takes priority over textResId. With null text and no positive resource id
         * the view is not touched, so a recycled holder keeps the text it showed before.
         */
        public void bindText(DescriptionItem entry) {
            if (entry.text != null) {
                if (entry.linkify) {
                    AppUtil.INSTANCE.setLinkedHtmlText(binding.description, entry.text, true);
                } else {
                    binding.description.setText(entry.text);
                }
            } else
            if (entry.textResId > 0) {
                binding.description.setText(entry.textResId);
            }
        }

    }

}
