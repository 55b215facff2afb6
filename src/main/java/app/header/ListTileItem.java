/*
 * Turns one content entry into a list row for a recycler adapter, with a title, a subtitle or
 * podcast details, an image or a rank number, a download badge and either a menu button or drag
 * controls. The adapter creates a ListTileHolder through createHolder and calls
 * bindHolderWithPayloads, which leads to ListTileHolder.bind. The holder keeps the last bound
 * item, its download status and its applied selection state, so later binds touch only the views
 * whose state changed. The holder also subscribes to updates for the bound tile, and a change in
 * download status rebinds the row in place. buildRequest applies the same image rules for callers
 * that build the Glide request themselves.
 */
package app.header;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.color.MaterialColors;
import androidx.recyclerview.widget.RecyclerView;

import app.tfs.AppResources;
import app.tfs.model.TfsPhoto;
import app.tfs.model.TfsTile;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import util.ListUtils;

import databinding.DownloadProgressBinding;
import databinding.ListTileBinding;

import events.TileEvents;

import com.zenrirex.rblibv2.rbmedia.UriUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.tfs.menu.AppUtil;
import app.tfs.menu.NetworkUtils;

import provider.ViewProviders;

import recycler.ItemListAdapter;

import viewholder.BaseItemViewHolder;

public class ListTileItem extends TileItem {

    /**
     * Receives row clicks and menu requests. The holder checks it for null before each use, so a
     * row can be built without one.
     */
    private final ContentItem.ItemListener eventListener;
    /**
     * Public, and read by equals and hashCode. Click callbacks report it as the position, not the
     * adapter position passed to bind.
     */
    public int index;
    /**
     * A value of -1 or any other value below 1 means the item has no rank. In that case the image
     * is shown instead of a number.
     */
    public int rank = -1;
    /**
     * Not final because onTileUpdated swaps in the newer tile. The isPodcast and isVideo flags are
     * not recomputed when that happens.
     */
    private ContentItem content;
    private boolean horizontalPadding;
    private boolean selectable;
    private boolean showDetails;
    private final boolean isPodcast;
    private final boolean isVideo;
    /**
     * A value of -1 leaves the layout's own width unchanged.
     */
    private int columnWidth = -1;
    private ItemActionListener actionListener;

    /**
     * Works out the podcast and video flags once, from the content type. Both flags are false for
     * any content that is not a TfsTile.
     */
    public ListTileItem(ContentItem content, int position, ContentItem.ItemListener eventListener) {
        this.content = content;
        index = position;
        this.eventListener = eventListener;
        // The flags are computed once here, when the item is built.
        isPodcast = content instanceof TfsTile && "podcast".equals(((TfsTile) content).getContentType());
        isVideo = content instanceof TfsTile && "video".equals(((TfsTile) content).getContentType());
    }

    /**
     * Ignores the adapter and payloads and always does a full bind.
     */
    public void bindItem(ItemListAdapter adapter, ListTileHolder holder, int position, List<Object> payloads) {

        holder.bind(position, this);
    }

    @Override
    public ListTileHolder createHolder(View itemView, ItemListAdapter adapter) {
        return new ListTileHolder(itemView, adapter, false, this);
    }

    public ListTileItem setColumnWidth(int width) {
        columnWidth = width;
        return this;
    }

    public ListTileItem setActionListener(ItemActionListener listener) {
        actionListener = listener;
        return this;
    }

    public ListTileItem setHorizontalPadding(boolean horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
        return this;
    }

    public ListTileItem setSelectionEnabled(boolean selectable) {
        this.selectable = selectable;
        return this;
    }

    /**
     * When showRanks is false the call changes nothing, so an earlier rank (or the default -1)
     * stays in place.
     */
    public ListTileItem setRank(int rank, boolean showRanks) {
        if (showRanks) {
            this.rank = rank;
        }
        return this;
    }

    public ListTileItem setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
        return this;
    }

    @Override
    public boolean isDraggable() {
        return selectable;
    }

    @Override
    public int getLayoutRes() {
        return AppResources.Layout.content_layout_list;
    }

    @Override
    public boolean equals(Object object) {
        // Items with the same identifier and index are equal even when their other settings differ.
        return object instanceof ListTileItem && ((ListTileItem) object).index == index
                && content.getIdentifier().equals(((ListTileItem) object).content.getIdentifier());
    }

    @Override
    public int hashCode() {
        // The int layout id is joined to the string identifier by string concatenation, then the
        // index is appended. For example, layout 7, identifier "a1" and index 3 give the key
        // "7a13". The other settings are left out, in line with equals.
        return (getLayoutRes() + content.getIdentifier() + index).hashCode();
    }

    @Override
    public RequestBuilder buildRequest(Context context, RequestManager glide) {

        // Don't load images for numbered items
        if (rank > 0) {
            return null;
        }

        // Video rows get a rectangular placeholder while loading. If there is no source, they fall
        // back to the small square. Other rows use the square placeholder and the music card
        // fallback.
        int holder = isVideo ? AppResources.Drawable.placeholder_rectangle_sm : AppResources.Drawable.placeholder_square_sm;
        int fallback = isVideo ? AppResources.Drawable.placeholder_square_sm : AppResources.Drawable.music_card;

        TfsPhoto image = content.getImage();

        // The local file is used when it is the only source or when the device is offline.
        // Otherwise the small remote image is used, and with neither source there is no request.
        if (image != null && image.getFile() != null && (image.isOnlyFile() || !NetworkUtils.NetworkState.isConnected())) {
            return glide.load(image.getFile())
                    .placeholder(holder)
                    .fallback(fallback);
        } else if (image != null && !TextUtils.isEmpty(image.getSmall())) {
            return glide.load(AppUtil.toGlideUrl(image.getSmall()))
                    .placeholder(holder)
                    .fallback(fallback);
        }

        return null;
    }

    @Override
    public void bindHolderWithPayloads(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        bindItem(adapter, (ListTileHolder) holder, position, payloads);
    }

    public interface ItemActionListener {
        void onAction(ContentItem item, int position);
    }

    /**
     * Holds the views of one list row and is reused for different items as the list scrolls. Its
     * fields cache what is currently shown, so bind can skip work that would repeat.
     */
    public static class ListTileHolder extends BaseItemViewHolder implements ViewProviders.ViewProvider {

        private final ListTileBinding binding;
        /**
         * Set by bind. The click listeners read it when a click happens, so the listeners set once
         * in the constructor always act on the item shown at that moment.
         */
        private ListTileItem boundItem;
        /**
         * The status that was last applied to the badge. It is null when no badge is shown,
         * including for selectable rows and artist rows.
         */
        private String downloadStatus;
        /**
         * Starts false, so the first bind of a row that is not selectable leaves the layout's
         * default buttons as they are.
         */
        private boolean appliedSelected;
        /**
         * Inflated only the first time a "requested" status is shown, then kept and reused for the
         * rest of the holder's life.
         */
        private DownloadProgressBinding downloadingBinding;
        private int boundPosition;

        /**
         * The item argument is not used. Everything that depends on the item is done in bind.
         */
        public ListTileHolder(View itemView, ItemListAdapter adapter, boolean stickyHeader, ListTileItem item) {
            super(itemView, adapter, stickyHeader);

            binding = ListTileBinding.bind(itemView);

            // Clicks that come before the first bind, or on items without a listener, are ignored.
            binding.getRoot().setOnClickListener(v -> {
                if (boundItem != null && boundItem.eventListener != null) {
                    boundItem.eventListener.onItemClick(boundItem.content, boundItem.index);
                }
            });

            binding.getRoot().setOnLongClickListener(this::onRowLongClick);
            binding.btnMenu.setOnClickListener(this::onMenuClick);
            binding.btnAction.setOnClickListener(this::onActionClick);
        }

        private void onActionClick(View v) {
            if (boundItem != null && boundItem.actionListener != null) {
                boundItem.actionListener.onAction(boundItem.content, boundItem.index);
            }
        }

        private void setVisibilityIfChanged(View view, int visibility) {
            if (view != null && view.getVisibility() != visibility) {
                view.setVisibility(visibility);
            }
        }

        /**
         * Called with each update from the tile subscription that bind sets up.
         */
        private void onTileUpdated(TfsTile tile) {

            // Verify there is a valid tile binding
            if (boundItem == null || !(boundItem.content instanceof TfsTile)) {
                return;
            }

            // If the download status changed, rebind
            if (!ListUtils.areEqual(tile.download_status, downloadStatus)) {
                // Stores the newer tile so that the rebind reads its status. The identifier is
                // unchanged, so the rebind keeps the current subscription.
                boundItem.content = tile;
                bind(boundPosition, boundItem);
            }
        }

        private boolean onRowLongClick(View v) {
            if (boundItem != null && boundItem.eventListener != null) {
                boundItem.eventListener.onItemMenuClick(boundItem.content, boundItem.index);
            }
            // Returns true even when there is no listener, so the long press is always consumed.
            return true;
        }

        private void onMenuClick(View v) {
            if (boundItem != null && boundItem.eventListener != null) {
                boundItem.eventListener.onItemMenuClick(boundItem.content, boundItem.index);
            }
        }

        @Override
        public View getImageView() {
            return binding == null ? null : binding.ivImage;
        }

        public void bind(int position, ListTileItem item) {

            // Checked before boundItem is replaced. It is true on the first bind and when a
            // different identifier is bound, and false when the same tile is bound again.
            boolean refreshListener = boundItem == null || !ListUtils.areEqual(boundItem.content.getIdentifier(), item.content.getIdentifier());

            boundItem = item;
            boundPosition = position;

            binding.tvTitle.setText(item.content.getTitle());

            // These first visibility values are overwritten by the branches below. The branches
            // use setVisibilityIfChanged.
            if (item.isPodcast) {
                binding.tvSubtitle.setVisibility(View.GONE);
                binding.tvReleaseDate.setVisibility(View.VISIBLE);
            } else {
                binding.tvSubtitle.setVisibility(View.VISIBLE);
                binding.tvReleaseDate.setVisibility(View.GONE);
            }

            int holder = item.isVideo ? AppResources.Drawable.placeholder_rectangle_sm : AppResources.Drawable.placeholder_square_sm;
            int fallback = item.isVideo ? AppResources.Drawable.placeholder_square_sm : AppResources.Drawable.music_card;

            // Podcast rows have two layouts. The compact one shows only the subtitle. The detailed
            // one (showDetails) shows the release date, the description, the length, the time left
            // and the details container.
            if (item.isPodcast) {
                TfsTile podcast = (TfsTile) item.content;
                if (!item.showDetails) {
                    String subtitle = item.content.getSubtitle();

                    binding.tvSubtitle.setText(subtitle);
                    setVisibilityIfChanged(binding.tvSubtitle, TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);

                    setVisibilityIfChanged(binding.tvReleaseDate, View.GONE);
                    setVisibilityIfChanged(binding.tvDescription, View.GONE);
                    setVisibilityIfChanged(binding.tvLength, View.GONE);
                    setVisibilityIfChanged(binding.tvTimeLeft, View.GONE);
                    setVisibilityIfChanged(binding.layoutDetails, View.GONE);
                } else {
                    String subtitle = null;
                    Date mDate = podcast.getParsedReleaseDate();
                    if (mDate != null) {
                        // The date is written as a month abbreviation, a two-digit day and a
                        // four-digit year, in the device locale. A missing release date leaves the
                        // text null and hides the view.
                        subtitle = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(mDate);
                    }
                    binding.tvReleaseDate.setText(subtitle);
                    setVisibilityIfChanged(binding.tvReleaseDate, TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);

                    subtitle = podcast.getDescription();
                    // The description is passed to a helper that renders HTML with links. Its
                    // visibility is decided from the raw text.
                    AppUtil.INSTANCE.setLinkedHtmlText(binding.tvDescription, subtitle, false);
                    setVisibilityIfChanged(binding.tvDescription, TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);

                    Context context = binding.getRoot().getContext();

                    subtitle = podcast.getLengthAsLongText(context);
                    binding.tvLength.setText(subtitle);
                    setVisibilityIfChanged(binding.tvLength, TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);

                    subtitle = podcast.getTimeLeftAsLongText(context);
                    binding.tvTimeLeft.setText(subtitle);
                    setVisibilityIfChanged(binding.tvTimeLeft, TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);

                    setVisibilityIfChanged(binding.layoutDetails, View.VISIBLE);
                }
            } else {
                setVisibilityIfChanged(binding.tvReleaseDate, View.GONE);
                setVisibilityIfChanged(binding.tvDescription, View.GONE);
                setVisibilityIfChanged(binding.tvLength, View.GONE);
                setVisibilityIfChanged(binding.tvTimeLeft, View.GONE);
                setVisibilityIfChanged(binding.layoutDetails, View.GONE);

                String subtitle = null;
                // A ranked row whose type is "content" must hold a TfsTile, or this cast fails.
                // Its subtitle is the artist names, with the duration added after a bullet when a
                // length is known. For example, artists "A" and a length of 185 seconds give "A •
                // " followed by the formatted 185 seconds.
                if (item.rank > 0 && "content".equals(item.content.getType())) {
                    TfsTile tile = (TfsTile) item.content;
                    subtitle = tile.getArtistNames();
                    if (!TextUtils.isEmpty(subtitle) && tile.length != null) {
                        subtitle = subtitle + " \u2022 " + UriUtils.formatDuration(tile.length, TimeUnit.SECONDS, false);
                    }
                }

                // The stored subtitle is used only when the steps above gave null. An empty artist
                // string is not null, so it is kept.
                if (subtitle == null) {
                    subtitle = item.content.getSubtitle();
                }

                binding.tvSubtitle.setText(subtitle);
                setVisibilityIfChanged(binding.tvSubtitle, TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
            }

            if (item.rank > 0) {
                setVisibilityIfChanged(binding.imageContainer, View.GONE);
                setVisibilityIfChanged(binding.tvRank, View.VISIBLE);
                // A rank of 3 is shown as "3.".
                binding.tvRank.setText(item.rank + ".");
            } else {
                setVisibilityIfChanged(binding.imageContainer, View.VISIBLE);
                setVisibilityIfChanged(binding.tvRank, View.GONE);

                TfsPhoto image = item.content.getImage();

                if (image != null && image.getFile() != null && (image.isOnlyFile() || !NetworkUtils.NetworkState.isConnected())) {
                    Glide.with(binding.ivImage).load(image.getFile())
                            .placeholder(holder)
                            .fallback(fallback)
                            .into(binding.ivImage);
                } else if (image != null && !TextUtils.isEmpty(image.getSmall())) {
                    Glide.with(binding.ivImage).load(AppUtil.toGlideUrl(image.getSmall()))
                            .placeholder(holder)
                            .fallback(fallback)
                            .into(binding.ivImage);
                } else {
                    Glide.with(binding.ivImage).clear(binding.ivImage);
                    binding.ivImage.setImageResource(fallback);
                }
            }

            String previous = downloadStatus;
            downloadStatus = item.content.getDownloadStatus();

            // Selectable rows and artist rows never show a badge. getType must not return null
            // here.
            if (item.selectable || item.content.getType().equals("artist")) {
                downloadStatus = null;
            }

            // The badge views are updated only when the status differs from the one last applied.
            if (!ListUtils.areEqual(downloadStatus, previous, true)) {

                if (downloadStatus == null) {
                    setVisibilityIfChanged(binding.ivDownloadStatus, View.GONE);
                    if (downloadingBinding != null) {
                        setVisibilityIfChanged(downloadingBinding.progressBar, View.GONE);
                    }
                } else {
                    // "requested" shows a progress bar in place of the icon. The icon is made
                    // INVISIBLE rather than GONE, so the row keeps its space. "error" shows the
                    // error icon, and any other non-null status shows the downloaded icon.
                    if (downloadStatus.equals("requested")) {
                        setVisibilityIfChanged(binding.ivDownloadStatus, View.INVISIBLE);
                        if (downloadingBinding == null) {
                            downloadingBinding = DownloadProgressBinding.inflate(LayoutInflater.from(binding.downloadStatusContainer.getContext()), binding.downloadStatusContainer, true);
                        }
                        setVisibilityIfChanged(downloadingBinding.progressBar, View.VISIBLE);
                    } else {
                        setVisibilityIfChanged(binding.ivDownloadStatus, View.VISIBLE);

                        if (downloadingBinding != null) {
                            setVisibilityIfChanged(downloadingBinding.progressBar, View.GONE);
                        }

                        binding.ivDownloadStatus.setImageResource(downloadStatus.equals("error")
                                ? AppResources.Drawable.round_error_outline_24
                                : AppResources.Drawable.downloaded);
                    }
                }
            }

            // In selection mode the row gets the theme's opaque background and an action button in
            // place of the menu. Its drag handle is registered through setDragHandleView.
            if (item.selectable != appliedSelected) {
                if (item.selectable) {
                    binding.getRoot().setBackgroundColor(MaterialColors.getColor(binding.getRoot(), android.R.attr.colorBackground));
                    setVisibilityIfChanged(binding.btnMenu, View.GONE);
                    setVisibilityIfChanged(binding.btnAction, View.VISIBLE);
                    setVisibilityIfChanged(binding.ivDragHandle, View.VISIBLE);
                    setDragHandleView(binding.ivDragHandle);
                } else {
                    binding.getRoot().setBackgroundColor(Color.TRANSPARENT);
                    setVisibilityIfChanged(binding.btnMenu, View.VISIBLE);
                    setVisibilityIfChanged(binding.btnAction, View.GONE);
                    setVisibilityIfChanged(binding.ivDragHandle, View.GONE);
                }
                appliedSelected = item.selectable;
            }

            // Only resubscribe and resize when a different tile is bound
            if (refreshListener) {
                // Drops the subscription for the tile that was shown before, so its updates no
                // longer reach this row.
                binding.rxAwareView.unsubscribeAll();

                if (boundItem != null && boundItem.content instanceof TfsTile) {
                    // Passed to observeTile as true only while the status is "requested" or
                    // "error".
                    boolean logStatus = downloadStatus != null && (downloadStatus.equals("requested") || downloadStatus.equals("error"));
                    binding.rxAwareView.subscribe(TileEvents.observeTile(binding.rxAwareView.getContext(), (TfsTile) item.content, logStatus),
                            updated -> onTileUpdated((TfsTile) updated));
                }

                if (item.isVideo) {
                    ViewGroup.LayoutParams lp = binding.imageContainer.getLayoutParams();
                    lp.width = binding.getRoot().getContext().getResources().getDimensionPixelSize(AppResources.Dimen.list_image_width_video);
                    binding.imageContainer.setLayoutParams(lp);
                    // Video images use a 450:253 aspect ratio, and audio images are kept square.
                    binding.ivImage.setAspectRatio(450, 253, true);
                } else {
                    ViewGroup.LayoutParams lp = binding.imageContainer.getLayoutParams();
                    lp.width = binding.getRoot().getContext().getResources().getDimensionPixelSize(AppResources.Dimen.list_image_width_audio);
                    binding.imageContainer.setLayoutParams(lp);
                    binding.ivImage.setAspectRatio(1, 1, true);
                }

                if (item.horizontalPadding) {
                    int padding = binding.getRoot().getResources().getDimensionPixelSize(AppResources.Dimen.horizontal_padding_half);
                    binding.getRoot().setPadding(padding, 0, padding, 0);
                }

                if (item.columnWidth != -1) {
                    AppUtil.setViewWidth(binding.getRoot(), item.columnWidth);
                }
            }
        }
    }
}
