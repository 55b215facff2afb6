/*
 * Lays out one full-width banner tile in a RecyclerView list. The item wraps a ContentItem, its
 * list position and an optional click listener. createHolder builds a BannerViewHolder over the
 * banner layout, and bindHolderWithPayloads hands that holder back to the item to fill. Image
 * source selection is done twice with the same rules, once in buildRequest and once in the
 * holder's bind, so the two must be changed together. Equality and hashing use both position and
 * identifier, so the same content at another position counts as a different item.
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

import databinding.ContentLayoutBannerBinding;

import java.util.List;

import app.tfs.menu.AppUtil;
import app.tfs.menu.NetworkUtils;

import viewholder.BaseItemViewHolder;

import provider.ViewProviders.ViewProvider;

public class BannerItem extends TileItem {
    private final ContentItem item;
    private final ContentItem.ItemListener listener;
    private final int position;

    public BannerItem(ContentItem item, int position, ContentItem.ItemListener listener) {
        this.item = item;
        this.position = position;
        this.listener = listener;
    }

    @Override
    public BannerViewHolder createHolder(View view, ItemListAdapter adapter) {
        return new BannerViewHolder(view, adapter, false);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.content_layout_banner;
    }

    @Override
    public boolean equals(Object item) {
        return item instanceof BannerItem && ((BannerItem) item).position == position &&
                this.item.getIdentifier().equals(((BannerItem) item).item.getIdentifier());
    }

    @Override
    public int hashCode() {
        // getLayoutRes() is an int, so + becomes string concatenation once the identifier joins:
        // layout 10, identifier "ab" and position 3 hash the string "10ab3". Items that equals
        // accepts always build the same string, so hashCode stays consistent with it.
        return (getLayoutRes() + this.item.getIdentifier() + position)
                .hashCode();
    }

    @Override
    public RequestBuilder buildRequest(Context context, RequestManager requestManager) {
        TfsPhoto image = this.item.getImage();
        // The URL is resolved from getBest even when the local file wins below; it is used only in
        // the second branch.
        String url = image == null ? null : image.getBest(context);

        // A local file is used when the photo has only a file or NetworkUtils reports no
        // connection; otherwise a non-empty URL is loaded through AppUtil.toGlideUrl.
        if (image != null && image.getFile() != null && (image.isOnlyFile() || !NetworkUtils.NetworkState.isConnected())) {

            return requestManager
                    .load(image.getFile())
                    .placeholder(R.drawable.placeholder_rectangle)
                    .fallback(R.drawable.placeholder_rectangle);

        } else if (!TextUtils.isEmpty(url)) {

            return requestManager
                    .load(AppUtil.toGlideUrl(url))
                    .placeholder(R.drawable.placeholder_rectangle)
                    .fallback(R.drawable.placeholder_rectangle);
        }

        // Null when there is no photo, or it has neither a usable file nor a URL, so callers must
        // handle a null request.
        return null;
    }

    @Override
    public void bindHolderWithPayloads(
            ItemListAdapter adapter,
            RecyclerView.ViewHolder holder,
            int position,
            List payloads
    ) {
        bind(adapter, (BannerViewHolder) holder, position, payloads);
    }

    public void bind(ItemListAdapter adapter, BannerViewHolder holder, int position, List payloads) {
        holder.bind(position, this);
    }

    public static class BannerViewHolder
            extends BaseItemViewHolder
            implements ViewProvider {
        private final ContentLayoutBannerBinding binding;

        public BannerViewHolder(View view, ItemListAdapter adapter, boolean stickyHeader) {
            super(view, adapter, stickyHeader);
            binding = ContentLayoutBannerBinding.bind(view);
        }

        /**
         * Reached only through the click listener that bind installs when listener is non-null, so
         * listener is set here.
         */
        private static void onBannerClick(BannerItem item, View view) {
            item.listener.onItemClick(item.item, item.position);
        }

        @Override
        public View getImageView() {
            return this.binding == null ?
                    null :
                    this.binding.image;
        }

        public void bind(int position, BannerItem item) {
            TfsPhoto image = item.item.getImage();
            String url = image == null ? null : image.getBest(this.binding.image.getContext());

            if (image != null && image.getFile() != null && (image.isOnlyFile() || !NetworkUtils.NetworkState.isConnected())) {
                Glide.with(this.binding.image)
                        .load(image.getFile())
                        .placeholder(R.drawable.placeholder_rectangle)
                        .fallback(R.drawable.placeholder_rectangle)
                        .into(this.binding.image);

            } else if (!TextUtils.isEmpty(url)) {
                Glide.with(this.binding.image)
                        .load(AppUtil.toGlideUrl(url))
                        .placeholder(R.drawable.placeholder_rectangle)
                        .fallback(R.drawable.placeholder_rectangle)
                        .into(this.binding.image);

            } else {
                // Clearing first cancels any Glide load still pending for this recycled view, so
                // it cannot later overwrite the placeholder set next.
                Glide.with(this.binding.image)
                        .clear(this.binding.image);
                this.binding.image.setImageResource(R.drawable.placeholder_rectangle);
            }

            if (item.listener != null) {
                this.binding.getRoot()
                        .setOnClickListener(v -> onBannerClick(item, v));
            } else {
                // Removing the handler stops a recycled view from reporting clicks for the item it
                // showed before.
                this.binding.getRoot()
                        .setOnClickListener(null);
            }
        }
    }
}
