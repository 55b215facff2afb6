/*
 * Renders the up-next header, with an album line and shuffle and repeat buttons that reflect
 * playback state. Each bind records its holder, and update stores new playback state and tile and
 * then rebinds every recorded holder directly. Only the key and the layout decide equality and
 * hashing, so playback changes do not make it a different item.
 */
package app.header;

import viewholder.BaseItemViewHolder;
import viewholder.BoundHolderList;

import com.zenrirex.rblibv2.rbmedia.PlaybackState;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

import app.tfs.R;
import app.tfs.adapter.BaseItemAdapter;
import app.tfs.model.TfsTile;

import databinding.ContentHeaderUpNextBinding;

import recycler.ItemListAdapter;

import java.util.List;

import app.tfs.menu.PlaceholderTemplate;

public class UpNextItem extends BaseItemAdapter {
    private final View.OnClickListener clickListener;
    /**
     * Holders seen by bind; update pushes new state to them without an adapter refresh.
     */
    private final BoundHolderList boundHolders = new BoundHolderList();
    private String key = null;
    private PlaybackState playbackState;
    private TfsTile tile;

    public UpNextItem(String key, PlaybackState playback, TfsTile tile, View.OnClickListener clickListener) {
        this.key = key;
        this.playbackState = playback;
        this.tile = tile;
        this.clickListener = clickListener;
    }

    private void bindHolder(UpNextViewHolder holder) {
        holder.bindState(this);
    }

    public void update(PlaybackState playback, TfsTile tile) {
        this.playbackState = playback;
        this.tile = tile;

        boundHolders.forEach((Consumer<UpNextViewHolder>) this::bindHolder);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.content_header_up_next;
    }

    @Override
    public boolean equals(Object item) {
        return item instanceof UpNextItem &&
                item.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // The layout id concatenated with the key: 10 and "q" give "10q", and a null key gives
        // "10null".
        return (getLayoutRes() + key).hashCode();
    }

    @Override
    public void bindHolderWithPayloads(
            ItemListAdapter adapter,
            RecyclerView.ViewHolder holder,
            int position,
            List payloads
    ) {
        bind(adapter, (UpNextViewHolder) holder, position, payloads);
    }

    public void bind(ItemListAdapter adapter, UpNextViewHolder holder, int position, List payloads) {
        holder.bindState(this);
        boundHolders.add(holder);
    }

    @Override
    public UpNextViewHolder createHolder(View view, ItemListAdapter adapter) {
        return new UpNextViewHolder(view, adapter, false, this);
    }

    public static class UpNextViewHolder extends BaseItemViewHolder {
        private final ContentHeaderUpNextBinding binding;

        public UpNextViewHolder(View view, ItemListAdapter adapter, boolean stickyHeader, UpNextItem item) {
            super(view, adapter, stickyHeader);

            binding = ContentHeaderUpNextBinding.bind(view);
            // Both buttons share one listener, which must tell them apart by the clicked view; it
            // is taken from the creating item only.
            binding.shuffleButton.setOnClickListener(item.clickListener);
            binding.repeatButton.setOnClickListener(item.clickListener);
        }

        public void bindState(UpNextItem item) {
            if (item.tile != null) {
                TfsTile collection = item.tile.getCollection();

                // The album line appears only when the tile has a collection with a non-empty
                // title, which fills the X placeholder of the from_album_x string.
                if (collection != null && !TextUtils.isEmpty(collection.getTitle())) {
                    Context context = binding.albumText.getContext();
                    binding.albumText.setVisibility(View.VISIBLE);
                    binding.albumText.setText(new PlaceholderTemplate(context, R.string.from_album_x)
                            .addPlaceholder("X", collection.getTitle())
                            .render());
                } else {
                    binding.albumText.setVisibility(View.GONE);
                }
            } else {
                binding.albumText.setVisibility(View.GONE);
            }

            // With no playback state, both buttons keep whatever activation and icon they already
            // had.
            if (item.playbackState != null) {
                binding.shuffleButton.setActivated(item.playbackState.isShuffleEnabled());
                // Any non-zero repeat mode activates the button. Mode 1 also switches to the
                // repeat_one_time icon, and every other mode uses the plain repeat icon.
                binding.repeatButton.setActivated(item.playbackState.getRepeatMode() != 0);

                if (item.playbackState.getRepeatMode() == 1) {
                    binding.repeatButton.setImageResource(R.drawable.repeat_one_time);
                } else {
                    binding.repeatButton.setImageResource(R.drawable.repeat);
                }
            }
        }
    }
}
