/*
 * Turns one content entry into a round card with a title, a subtitle and a large image, for a
 * recycler adapter. createHolder applies the item's padding and column width once, when the view
 * is first made. bindData then fills the text and image and attaches the click handlers on each
 * bind. buildRequest gives the same image request for callers that load images separately.
 */
package app.header;

import app.tfs.AppResources;
import app.tfs.model.TfsPhoto;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import databinding.RoundBinding;

import java.util.List;

import app.tfs.menu.AppUtil;
import app.tfs.menu.NetworkUtils;

import provider.ViewProviders;

import recycler.ItemListAdapter;

import viewholder.BaseItemViewHolder;

public class RoundItem extends TileItem {

    /**
     * Fixed at construction. equals, hashCode and every click report this content together with
     * the stored position.
     */
    private final ContentItem content;
    private final ContentItem.ItemListener clickListener;
    private boolean horizontalPadding;
    private final int position;
    /**
     * A value of -1 leaves the layout's own width unchanged.
     */
    private int columnWidth = -1;

    public RoundItem(ContentItem content, int position, ContentItem.ItemListener callback) {
        this.content = content;
        this.position = position;
        clickListener = callback;
    }

    public void bindItem(ItemListAdapter adapter, RoundHolder holder, int position, List<Object> payloads) {
        holder.bindData(position, this);
    }

    @Override
    public RoundHolder createHolder(View itemView, ItemListAdapter adapter) {
        return new RoundHolder(itemView, adapter, false, this);
    }

    public RoundItem setColumnWidth(int width) {
        columnWidth = width;
        return this;
    }

    @Override
    public int getLayoutRes() {
        return AppResources.Layout.content_layout_round;
    }

    @Override
    public boolean equals(Object object) {
        // Equality depends only on the identifier and position.
        return object instanceof RoundItem && ((RoundItem) object).position == position
                && content.getIdentifier().equals(((RoundItem) object).content.getIdentifier());
    }

    @Override
    public int hashCode() {
        // Uses the same scheme as the list tile. The layout id, the identifier and the position
        // are joined as a string and then hashed.
        return (getLayoutRes() + content.getIdentifier() + position).hashCode();
    }

    @Override
    public RequestBuilder buildRequest(Context context, RequestManager glide) {
        TfsPhoto image = content.getImage();
        // A local file is used when it is the only source or when the device is offline. Otherwise
        // the large remote image is used. Both cases use the square drawable for the placeholder
        // and the fallback.
        if (image != null && image.getFile() != null && (image.isOnlyFile() || !NetworkUtils.NetworkState.isConnected())) {
            return glide.load(image.getFile())
                    .placeholder(AppResources.Drawable.placeholder_square)
                    .fallback(AppResources.Drawable.placeholder_square);
        } else if (image != null && !TextUtils.isEmpty(image.getLarge())) {
            return glide.load(AppUtil.toGlideUrl(image.getLarge()))
                    .placeholder(AppResources.Drawable.placeholder_square)
                    .fallback(AppResources.Drawable.placeholder_square);
        }

        return null;
    }

    @Override
    public void bindHolderWithPayloads(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        bindItem(adapter, (RoundHolder) holder, position, payloads);
    }

    public static class RoundHolder extends BaseItemViewHolder implements ViewProviders.ViewProvider {

        private final RoundBinding binding;

        /**
         * Padding and width come from the item that created the holder. Items bound to this holder
         * later do not change them.
         */
        public RoundHolder(View itemView, ItemListAdapter adapter, boolean stickyHeader, RoundItem item) {
            super(itemView, adapter, stickyHeader);

            binding = RoundBinding.bind(itemView);

            if (item.horizontalPadding) {
                int padding = binding.getRoot().getResources().getDimensionPixelSize(AppResources.Dimen.horizontal_padding_half);
                binding.getRoot().setPadding(padding, 0, padding, 0);
            }

            if (item.columnWidth != -1) {
                AppUtil.setViewWidth(binding.getRoot(), item.columnWidth);
            }
        }

        /**
         * Static, and given the item captured at bind time, so the callback reports the item
         * currently bound.
         */
        private static void onClick(RoundItem item, View view) {
            item.clickListener.onItemClick(item.content, item.position);
        }

        private static boolean onLongClick(RoundItem item, View view) {
            item.clickListener.onItemMenuClick(item.content, item.position);
            return true;
        }

        @Override
        public View getImageView() {
            return binding == null ? null : binding.ivImage;
        }

        public void bindData(int position, RoundItem item) {
            binding.tvTitle.setText(item.content.getTitle());
            binding.tvSubtitle.setText(item.content.getSubtitle());

            // Uses the same rules as buildRequest. With no usable source, the pending load is
            // cleared before the placeholder is set, so a late result from the view's previous
            // item cannot replace it.
            TfsPhoto image = item.content.getImage();
            if (image != null && image.getFile() != null && (image.isOnlyFile() || !NetworkUtils.NetworkState.isConnected())) {
                Glide.with(binding.ivImage).load(image.getFile())
                        .placeholder(AppResources.Drawable.placeholder_square)
                        .fallback(AppResources.Drawable.placeholder_square)
                        .into(binding.ivImage);
            } else if (image != null && !TextUtils.isEmpty(image.getLarge())) {
                Glide.with(binding.ivImage).load(AppUtil.toGlideUrl(image.getLarge()))
                        .placeholder(AppResources.Drawable.placeholder_square)
                        .fallback(AppResources.Drawable.placeholder_square)
                        .into(binding.ivImage);
            } else {
                Glide.with(binding.ivImage).clear(binding.ivImage);
                binding.ivImage.setImageResource(AppResources.Drawable.placeholder_square);
            }

            // Without a listener both handlers are removed, so a recycled view does not keep
            // handlers from its previous item.
            if (item.clickListener != null) {
                binding.getRoot().setOnClickListener(v -> onClick(item, v));
                binding.getRoot().setOnLongClickListener(v -> onLongClick(item, v));
            } else {
                binding.getRoot().setOnClickListener(null);
                binding.getRoot().setOnLongClickListener(null);
            }
        }
    }
}
