package app.header;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.tfs.AppResources;
import app.tfs.adapter.BaseItemAdapter;
import app.tfs.model.LyricLine;

import databinding.FlexItemLyricsBinding;

import recycler.ItemListAdapter;

import viewholder.BaseItemViewHolder;

import java.util.List;

/**
 * One lyrics line, or the whole plain-text lyrics when there are no synced lines. The highlighted
 * line is drawn at full opacity, the others dimmed. The item keeps the holder it is shown in, so
 * the lyrics view can scroll to it and a highlight change shows at once.
 */
public class LyricItem extends BaseItemAdapter {

    private final LyricLine lyricLine;
    private final String text;
    private boolean highlighted;
    private LyricItemHolder holder;

    public LyricItem(LyricLine lyricLine) {
        this.lyricLine = lyricLine;
        this.text = lyricLine.getText();
    }

    public LyricItem(String text) {
        this.lyricLine = null;
        this.text = text;
    }

    public LyricLine getLyricLine() {
        return lyricLine;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        if (holder != null) {
            holder.bind(this);
        }
    }

    public LyricItemHolder getHolder() {
        return holder;
    }

    public void attachHolder(LyricItemHolder holder) {
        this.holder = holder;
        holder.bind(this);
    }

    @Override
    public int getLayoutRes() {
        return AppResources.Layout.flex_item_lyrics;
    }

    /**
     * Two lines with the same text are still two lines, so only the same item is equal.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    public LyricItemHolder createHolder(View view, ItemListAdapter adapter) {
        return new LyricItemHolder(view, adapter);
    }

    @Override
    public void bindHolderWithPayloads(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        ((LyricItemHolder) holder).bind(this);
    }

    public static class LyricItemHolder extends BaseItemViewHolder {

        public final FlexItemLyricsBinding binding;

        public LyricItemHolder(View view, ItemListAdapter adapter) {
            super(view, adapter);
            binding = FlexItemLyricsBinding.bind(view);
        }

        void bind(LyricItem item) {
            binding.text.setText(item.text);
            binding.text.setAlpha(item.highlighted ? 1f : 0.5f);
        }
    }
}
