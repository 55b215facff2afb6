/*
 * Lays out a compact banner tile with an image and a title. The item keeps a ContentItem, its list
 * position, an optional listener and an optional column width. createHolder passes the item to the
 * holder so the width can be fixed when the view is created, and bindHolderWithPayloads hands the
 * holder back for bind to fill. buildRequest and the holder's bind choose the image source by the
 * same rules, so both need the same changes.
 */
package app.header;

import recycler.ItemListAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.tfs.R;
import app.tfs.model.TfsPhoto;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import databinding.ContentLayoutBannerSmallBinding;

import java.util.List;

import app.tfs.menu.AppUtil;
import app.tfs.menu.NetworkUtils;

import viewholder.BaseItemViewHolder;

import provider.ViewProviders.ViewProvider;

public class SmallBannerItem extends TileItem {
    private final ContentItem item;
    private final ContentItem.ItemListener listener;
    private final int position;
    /**
     * -1 means no width override; any other value becomes the root view width in the holder
     * constructor.
     */
    private int columnWidth = -1;

    public SmallBannerItem(ContentItem item, int position, ContentItem.ItemListener listener) {
        this.item = item;
        this.position = position;
        this.listener = listener;
    }

    public void bind(ItemListAdapter adapter, SmallBannerViewHolder holder, int position, List payloads) {
        holder.bind(position, this);
    }

    @Override
    public SmallBannerViewHolder createHolder(View view, ItemListAdapter adapter) {
        return new SmallBannerViewHolder(view, adapter, this, false);
    }

    /**
     * Must be called before createHolder. The width is read only when a holder is built, so a
     * holder keeps the width of the item that created it even when rebound to another item.
     */
    public SmallBannerItem withColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
        return this;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.content_layout_banner_small;
    }

    @Override
    public boolean equals(Object item) {
        return item instanceof SmallBannerItem && ((SmallBannerItem) item).position == position &&
                this.item.getIdentifier().equals(((SmallBannerItem) item).item.getIdentifier());
    }

    @Override
    public int hashCode() {
        // The int layout id concatenates with the identifier and position: 10, "s1" and 4 give
        // "10s14". This matches equals, which requires both the same position and the same
        // identifier.
        return (getLayoutRes() + item.getIdentifier() + position)
                .hashCode();
    }

    @Override
    public RequestBuilder buildRequest(Context context, RequestManager requestManager) {
        TfsPhoto image = item.getImage();

        // A local file is used if the photo is file-only or the device is offline, otherwise the
        // large URL; this item uses getLarge rather than a context-chosen size.
        if (image != null && image.getFile() != null && (image.isOnlyFile() || !NetworkUtils.NetworkState.isConnected())) {
            return requestManager
                    .load(image.getFile())
                    .placeholder(R.drawable.placeholder_rectangle_sm)
                    .fallback(R.drawable.placeholder_rectangle_sm);
        } else if (image != null && !TextUtils.isEmpty(image.getLarge())) {
            return requestManager
                    .load(AppUtil.toGlideUrl(image.getLarge()))
                    .placeholder(R.drawable.placeholder_rectangle_sm)
                    .fallback(R.drawable.placeholder_rectangle_sm);
        }

        // Null when there is no photo, or it has neither a file nor a large URL.
        return null;
    }

    @Override
    public void bindHolderWithPayloads(
            ItemListAdapter adapter,
            RecyclerView.ViewHolder holder,
            int position,
            List payloads
    ) {
        bind(adapter, (SmallBannerViewHolder) holder, position, payloads);
    }

    public static class SmallBannerViewHolder
            extends BaseItemViewHolder
            implements ViewProvider {
        private final ContentLayoutBannerSmallBinding binding;

        public SmallBannerViewHolder(View view, ItemListAdapter adapter, SmallBannerItem item, boolean stickyHeader) {
            super(view, adapter, stickyHeader);

            binding = ContentLayoutBannerSmallBinding.bind(view);

            // The width comes from the creating item only, not from later binds.
            if (item.columnWidth != -1) {
                AppUtil.setViewWidth(binding.getRoot(), item.columnWidth);
            }
        }

        private static void onBannerClick(SmallBannerItem item, View view) {
            // Reached only through the listener that bind installs when listener is non-null.
            item.listener.onItemClick(item.item, item.position);
        }

        @Override
        public View getImageView() {
            return binding == null ? null : binding.image;
        }

        public void bind(int position, SmallBannerItem item) {
            TfsPhoto image = item.item.getImage();

            if (image != null && image.getFile() != null && (image.isOnlyFile() || !NetworkUtils.NetworkState.isConnected())) {
                Glide.with(binding.image)
                        .load(image.getFile())
                        .placeholder(R.drawable.placeholder_rectangle_sm)
                        .fallback(R.drawable.placeholder_rectangle_sm)
                        .into(binding.image);
            } else if (image != null && !TextUtils.isEmpty(image.getLarge())) {
                Glide.with(binding.image)
                        .load(AppUtil.toGlideUrl(image.getLarge()))
                        .placeholder(R.drawable.placeholder_rectangle_sm)
                        .fallback(R.drawable.placeholder_rectangle_sm)
                        .into(binding.image);
            } else {
                // Clearing cancels a pending load for this recycled view so it cannot later
                // replace the placeholder.
                Glide.with(binding.image)
                        .clear(binding.image);
                binding.image.setImageResource(R.drawable.placeholder_rectangle_sm);
            }

            binding.title.setText(item.item.getTitle());

            if (item.listener != null) {
                binding.getRoot().setOnClickListener(v -> onBannerClick(item, v));
            } else {
                // Drops a click handler left on a recycled view by the item it showed before.
                binding.getRoot().setOnClickListener(null);
            }
        }
    }
}
