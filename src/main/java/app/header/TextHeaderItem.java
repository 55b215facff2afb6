/*
 * Shows a section header whose text comes from either a literal string or a string resource.
 * Optional extra padding and larger text are set through fluent setters before the holder is
 * created. The holder reads padding and size once in its constructor, and sets the text on every
 * bind.
 */
package app.header;

import recycler.ItemListAdapter;

import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.tfs.R;
import app.tfs.adapter.BaseItemAdapter;

import viewholder.BaseItemViewHolder;

import databinding.ContentHeaderTextBinding;

import java.util.List;

public class TextHeaderItem extends BaseItemAdapter {
    private String text;
    /**
     * -1 marks no resource; bindText uses the resource only when text is null and the id is
     * positive.
     */
    private int textResId = -1;
    private boolean hasPadding;
    private boolean largeText;

    public TextHeaderItem(String text) {
        this.text = text;
    }

    public TextHeaderItem(int textResId) {
        this.text = null;
        this.textResId = textResId;
    }

    public TextHeaderItem withPadding(boolean padding) {
        this.hasPadding = padding;
        return this;
    }

    public TextHeaderItem withLargeText(boolean largeText) {
        this.largeText = largeText;
        return this;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.content_header_text;
    }

    @Override
    public boolean equals(Object item) {
        return item instanceof TextHeaderItem &&
                item.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // getLayoutRes() + textResId is integer addition before text is appended: layout 100, id
        // -1 and text "News" give "99News", while a resource-based header ends in "null". equals
        // compares these hashes.
        return (getLayoutRes() + textResId + text).hashCode();
    }

    @Override
    public void bindHolderWithPayloads(
            ItemListAdapter adapter,
            RecyclerView.ViewHolder holder,
            int position,
            List payloads
    ) {
        bind(adapter, (TextHeaderViewHolder) holder, position, payloads);
    }

    public void bind(ItemListAdapter adapter, TextHeaderViewHolder holder, int position, List payloads) {
        holder.bindText(this);
    }

    @Override
    public TextHeaderViewHolder createHolder(View view, ItemListAdapter adapter) {
        return new TextHeaderViewHolder(view, adapter, false, this);
    }

    public static class TextHeaderViewHolder extends BaseItemViewHolder {
        private final ContentHeaderTextBinding binding;

        public TextHeaderViewHolder(
                View view,
                ItemListAdapter adapter,
                boolean stickyHeader,
                TextHeaderItem item
        ) {
            super(view, adapter, stickyHeader);

            binding = ContentHeaderTextBinding.bind(view);

            // Uses the half horizontal padding on the sides and bottom and twice that on top, so
            // 8px gives 8, 16, 8, 8. It is set once here, so later binds keep it.
            if (item.hasPadding) {
                int px = binding.getRoot().getResources()
                        .getDimensionPixelSize(R.dimen.horizontal_padding_half);
                binding.getRoot().setPadding(px, px * 2, px, px);
            }

            if (item.largeText) {
                binding.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
        }

        public void bindText(TextHeaderItem item) {
            // A literal string wins over the resource; if neither applies, the view keeps the text
            // it already had.
            if (item.text != null) {
                binding.text.setText(item.text);
            } else if (item.textResId > 0) {
                binding.text.setText(item.textResId);
            }
        }
    }
}
