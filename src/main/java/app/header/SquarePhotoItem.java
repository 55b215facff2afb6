/*
 * Shows one content item as a tile with a title and subtitle, square for ordinary media and
 * widescreen for video. The item carries the media, its position, the listener and sizing options.
 * The holder applies the sizing once when it is created, and bind fills the text, image and click
 * handlers. buildRequest picks the same image source as bind and returns a Glide request for it,
 * or null when there is none.
 */
package app.header;

import recycler.ItemListAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.tfs.AppResources;
import app.tfs.menu.AppUtil;
import app.tfs.menu.NetworkUtils;
import app.tfs.model.TfsPhoto;
import app.tfs.model.TfsTile;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import viewholder.BaseItemViewHolder;

import databinding.SquarePhotoBinding;

import provider.ViewProviders.ViewProvider;

import java.util.List;

public class SquarePhotoItem extends TileItem {
    /**
     * When set, the holder adds half horizontal padding on both sides at creation.
     */
    private boolean paddingEnabled;

    /**
     * -1 leaves the view with its own width.
     */
    private int columnWidth = -1;
    private final ContentItem media;
    /**
     * Position within the section. It is reported to the listener and is part of identity.
     */
    private final int index;
    private final ContentItem.ItemListener listener;
    private final boolean isVideo;

    public SquarePhotoItem(ContentItem media, int index, ContentItem.ItemListener listener) {
        this.media = media;
        this.index = index;
        this.listener = listener;
        // Only TfsTile media whose content_type is "video" count as video.
        this.isVideo = media instanceof TfsTile && "video".equals(((TfsTile) media).content_type);
    }

    public SquarePhotoItem setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
        return this;
    }

    @Override
    public RequestBuilder buildRequest(Context context, RequestManager glide) {
        TfsPhoto image = media.getImage();
        int placeholder = isVideo ? AppResources.Drawable.placeholder_rectangle : AppResources.Drawable.placeholder_square;

        // A local file is used when it is the only source or the device is off Wi-Fi, else the
        // large URL, else null. Video tiles use the rectangle placeholder.
        if (image != null && image.getFile() != null && (image.isOnlyFile() || !NetworkUtils.NetworkState.isOnWifi())) {
            return glide.load(image.getFile()).placeholder(placeholder).fallback(placeholder);
        } else if (image != null && !TextUtils.isEmpty(image.getLarge())) {
            return glide.load(AppUtil.toGlideUrl(image.getLarge())).placeholder(placeholder).fallback(placeholder);
        } else {
            return null;
        }
    }

    public void bindHolder(ItemListAdapter adapter, SquarePhotoHolder holder, int position, List payloads) {
        holder.bind(position, this);
    }

    public SquarePhotoItem setPaddingEnabled(boolean paddingEnabled) {
        this.paddingEnabled = paddingEnabled;
        return this;
    }

    @Override
    public SquarePhotoHolder createHolder(View view, ItemListAdapter adapter) {
        // The holder is built from this item, so its aspect, padding and width come from whichever
        // item creates it.
        return new SquarePhotoHolder(view, adapter, false, this);
    }

    public static class SquarePhotoHolder extends BaseItemViewHolder implements ViewProvider {

        private final SquarePhotoBinding binding;

        public SquarePhotoHolder(View itemView, ItemListAdapter adapter, boolean stickyHeader, SquarePhotoItem item) {
            super(itemView, adapter, stickyHeader);
            binding = SquarePhotoBinding.bind(itemView);

            if (item.isVideo) {
                // Video tiles get a 450:253 frame, about 1.78 to 1. All other tiles are square.
                binding.image.setAspectRatio(450, 253, true);
            } else {
                binding.image.setAspectRatio(1, 1, true);
            }
            if (item.paddingEnabled) {
                int padding = binding.getRoot().getResources().getDimensionPixelSize(AppResources.Dimen.horizontal_padding_half);
                binding.getRoot().setPadding(padding, 0, padding, 0);
            }

            // Sizing is applied only here. bind does not revisit it, so a recycled holder keeps
            // these settings.
            if (item.columnWidth != -1) {
                AppUtil.setViewWidth(binding.getRoot(), item.columnWidth);
            }
        }

        public void bind(int position, SquarePhotoItem item) {
            binding.title.setText(item.media.getTitle());
            binding.subtitle.setText(item.media.getSubtitle());

            int placeholder = item.isVideo ? AppResources.Drawable.placeholder_rectangle : AppResources.Drawable.placeholder_square;
            TfsPhoto image = item.media.getImage();
            if (image != null && image.getFile() != null && (image.isOnlyFile() || !NetworkUtils.NetworkState.isOnWifi())) {
                Glide.with(binding.image).load(image.getFile()).placeholder(placeholder).fallback(placeholder).into(binding.image);
            } else if (image != null && !TextUtils.isEmpty(image.getLarge())) {
                Glide.with(binding.image).load(AppUtil.toGlideUrl(image.getLarge())).placeholder(placeholder).fallback(placeholder).into(binding.image);
            } else {
                // With no image source the view is cleared and shows the square placeholder, video
                // tiles included.
                Glide.with(binding.image).clear(binding.image);
                binding.image.setImageResource(AppResources.Drawable.placeholder_square);
            }

            // Without a listener both handlers are cleared, so a recycled view does not keep
            // another item's clicks.
            if (item.listener != null) {
                binding.getRoot().setOnClickListener(view -> onClick(item, view));
                binding.getRoot().setOnLongClickListener(view -> onLongClick(item, view));
            } else {
                binding.getRoot().setOnClickListener(null);
                binding.getRoot().setOnLongClickListener(null);
            }
        }

        private static void onClick(SquarePhotoItem item, View view) {
            item.listener.onItemClick(item.media, item.index);
        }

        /**
         * Returning true consumes the long press, so no ordinary click follows it.
         */
        private static boolean onLongClick(SquarePhotoItem item, View view) {
            item.listener.onItemMenuClick(item.media, item.index);
            return true;
        }

        @Override
        public View getImageView() {
            // The image view handed to ViewProvider users. It is null only when the binding is
            // unset.
            return binding == null ? null : binding.image;
        }

    }

    @Override
    public int getLayoutRes() {
        return AppResources.Layout.content_layout_square;
    }

    @Override
    public boolean equals(Object obj) {
        // Items are equal when both index and identifier match, so the same media at two positions
        // are two items.
        return obj instanceof SquarePhotoItem && ((SquarePhotoItem) obj).index == index
                && media.getIdentifier().equals(((SquarePhotoItem) obj).media.getIdentifier());
    }

    @Override
    public int hashCode() {
        // Equal items build the same string, so hashCode agrees with equals. For example, layout
        // 3, identifier "m9" and index 4 give "3m94".
        return (getLayoutRes() + media.getIdentifier() + index).hashCode();
    }

    @Override
    public void bindHolderWithPayloads(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHolder(adapter, (SquarePhotoHolder) holder, position, payloads);
    }

}
