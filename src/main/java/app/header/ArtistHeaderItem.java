/*
 * Renders a content header row in a RecyclerView list. The item holds a ContentItem, an optional
 * related tile with its listener, and a follow callback. Its view holder binds the title, the
 * header image, the follow and following buttons, a secondary button and the tile. Each holder
 * bound through bindItem is kept in holders, so setItem and setTile can rebind headers already on
 * screen without an adapter notify. attachScrollEffect adds a scroll listener that fades in an app
 * bar background and title text as the header scrolls off, and moves the header image by 40% of
 * the scroll.
 */
package app.header;

import recycler.ItemListAdapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tfs.AppResources;
import app.tfs.adapter.BaseItemAdapter;
import app.tfs.menu.AppUtil;
import app.tfs.menu.NetworkUtils;
import app.tfs.model.TfsPhoto;
import app.tfs.model.TfsTile;
import androidx.core.math.MathUtils;
import databinding.ArtistHeaderBinding;
import viewholder.BaseItemViewHolder;
import viewholder.BoundHolderList;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

public class ArtistHeaderItem extends BaseItemAdapter {
    private final ArtistHeaderCallback callback;
    private ContentItem item;
    private boolean isPodcast;
    private boolean isVideo;
    private TfsTile tile;
    private ContentItem.ItemListener tileListener;
    /**
     * Every holder bound through bindItem is added here. setTile, setItem and the scroll listener
     * walk this list to update views that are already showing.
     */
    private final BoundHolderList holders = new BoundHolderList();
    /**
     * True when the current item's title is null or empty, as judged by TextUtils.isEmpty. setItem
     * recomputes it along with the podcast and video flags.
     */
    public boolean titleEmpty;
    /**
     * When non-null, the holder constructor applies this as top padding to the header image and
     * the overlay. It is read only when a holder is created, so existing holders never see a later
     * value.
     */
    private Integer topPadding;

    public interface ArtistHeaderCallback {
        void onFollowToggled(boolean follow);
        void onFollowChanged(boolean follow);
    }

    public ArtistHeaderItem(ContentItem contentItem, ArtistHeaderCallback artistHeaderCallback) {
        this.item = contentItem;
        callback = artistHeaderCallback;
        titleEmpty = TextUtils.isEmpty(contentItem.getTitle());
        // Only TfsTile items carry a content type, so any other ContentItem is neither podcast nor
        // video and keeps the secondary button visible.
        isPodcast = contentItem instanceof TfsTile && "podcast".equals(((TfsTile) contentItem).getContentType());
        isVideo = (contentItem instanceof TfsTile) && "video".equals(((TfsTile) contentItem).getContentType());
    }

    private void bindHeader(ArtistHeaderViewHolder artistHeaderViewHolder) {
        artistHeaderViewHolder.bindArtist(this);
    }

    private void refreshHeader(ArtistHeaderViewHolder artistHeaderViewHolder) {
        artistHeaderViewHolder.bindArtist(this);
    }

    @Override
    public int getLayoutRes() {
        return AppResources.Layout.content_header_artist;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality goes through hashCode, so two headers with the same layout and item identifier
        // are equal even if their tile or title differ.
        return obj instanceof ArtistHeaderItem && obj.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // Identity is the layout id joined as a string with the item identifier; a null identifier
        // joins as "null".
        return (getLayoutRes() + item.getIdentifier()).hashCode();
    }

    @Override
    public void bindHolderWithPayloads(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItem(adapter, (ArtistHeaderViewHolder) holder, position, payloads);
    }

    /**
     * Binds the header first and then records the holder, so later setItem, setTile and scroll
     * updates reach it. Payloads are ignored, so every bind redraws the whole header.
     */
    public void bindItem(ItemListAdapter adapter, ArtistHeaderViewHolder holder, int position, List payloads) {
        holder.bindArtist(this);
        holders.add(holder);
    }

    @Override
    public ArtistHeaderViewHolder createHolder(View view, ItemListAdapter adapter) {
        return new ArtistHeaderViewHolder(view, adapter, false, this);
    }

    /**
     * Stores the tile and its listener, then rebinds each tracked holder. A null tile hides the
     * tile container on that bind.
     */
    public void setTile(TfsTile tile, ContentItem.ItemListener itemListener) {
        this.tile = tile;
        this.tileListener = itemListener;
        holders.forEach((holder) -> bindHeader((ArtistHeaderViewHolder) holder));
    }

    /**
     * Swaps in the new content and recomputes the derived flags before rebinding. Rebinding first
     * would leave stale buttons, because bindArtist reads isPodcast, isVideo and the item
     * directly.
     */
    public void setItem(ContentItem contentItem) {
        item = contentItem;
        titleEmpty = TextUtils.isEmpty(item.getTitle());
        isPodcast = item instanceof TfsTile && "podcast".equals(((TfsTile) item).getContentType());
        isVideo = item instanceof TfsTile && "video".equals(((TfsTile) item).getContentType());
        holders.forEach((holder) -> refreshHeader((ArtistHeaderViewHolder) holder));
    }

    public static class ArtistHeaderViewHolder extends BaseItemViewHolder {
        private final ArtistHeaderBinding binding;

        public ArtistHeaderViewHolder(View view, ItemListAdapter adapter, boolean stickyHeader, ArtistHeaderItem artistHeaderItem) {
            super(view, adapter, stickyHeader);
            binding = ArtistHeaderBinding.bind(view);
            if (artistHeaderItem.topPadding != null) {
                binding.headerImage.setPadding(0, artistHeaderItem.topPadding, 0, 0);
                binding.headerOverlay.setPadding(0, artistHeaderItem.topPadding, 0, 0);
            }
            // These listeners capture this item and are set once per holder, not per bind.
            // followButton reports onFollowChanged(true) and followingButton reports
            // onFollowChanged(false).
            binding.followButton.setOnClickListener((view2) -> onFollowButtonClicked(artistHeaderItem, view2));
            binding.followingButton.setOnClickListener((v) -> onFollowingButtonClicked(artistHeaderItem, v));
        }

        private static void onFollowButtonClicked(ArtistHeaderItem artistHeaderItem, View view) {
            if (artistHeaderItem.callback != null) {
                artistHeaderItem.callback.onFollowChanged(true);
            }

        }

        private static void onFollowingButtonClicked(ArtistHeaderItem artistHeaderItem, View view) {
            if (artistHeaderItem.callback != null) {
                artistHeaderItem.callback.onFollowChanged(false);
            }

        }

        /**
         * Picks the image source in this order. First a local file, used when it exists and either
         * the photo is file-only or the network isn't metered. Next the small remote URL through
         * Glide. Otherwise it clears any Glide request on the view and shows the music card
         * drawable, which stops an earlier load from overwriting it on a recycled view.
         */
        private void bindTile(TfsTile tfsTile, ContentItem.ItemListener itemListener) {
            if (tfsTile == null) {
                binding.tileContainer.setVisibility(View.GONE);
            } else {
                binding.tileContainer.setVisibility(View.VISIBLE);
                binding.tile.title.setText(tfsTile.getTitle());
                binding.tile.subtitle.setText(tfsTile.getSubtitle());
                TfsPhoto image = tfsTile.getImage();
                if (image != null && image.getFile() != null && (image.isOnlyFile() || !NetworkUtils.NetworkState.isMetered())) {
                    Glide.with(binding.tile.image).load(image.getFile()).placeholder(AppResources.Drawable.placeholder_square_sm).fallback(AppResources.Drawable.music_card).into(binding.tile.image);
                } else if (image != null && !TextUtils.isEmpty(image.getSmall())) {
                    Glide.with(binding.tile.image).load(AppUtil.toGlideUrl(image.getSmall())).placeholder(AppResources.Drawable.placeholder_square_sm).fallback(AppResources.Drawable.music_card).into(binding.tile.image);
                } else {
                    Glide.with(binding.tile.image).clear(binding.tile.image);
                    binding.tile.image.setImageResource(AppResources.Drawable.music_card);
                }

                // With no listener the click handler is reset to null, so a recycled view doesn't
                // keep the handler of a previous tile.
                if (itemListener != null) {
                    binding.tile.container.setOnClickListener((v) -> {
                        onTileClicked(itemListener, tfsTile, v);
                    });
                } else {
                    binding.tile.container.setOnClickListener(null);
                }
            }

        }

        private static void onTileClicked(ContentItem.ItemListener itemListener, TfsTile tfsTile, View view) {
            // Reports the tile with position -1 rather than this holder's adapter position.
            itemListener.onItemClick(tfsTile, -1);
        }

        /**
         * Wired to the secondary button in bindArtist. It reports onFollowToggled(true), which is
         * separate from the onFollowChanged calls made by the follow and following buttons.
         */
        private static void onFollowClicked(ArtistHeaderItem artistHeaderItem, View view) {
            if (artistHeaderItem.callback != null) {
                artistHeaderItem.callback.onFollowToggled(true);
            }

        }

        /**
         * Uses the same image source order as bindTile, but with the large URL and the larger
         * placeholder.
         */
        public void bindArtist(ArtistHeaderItem artistHeaderItem) {
            binding.title.setText(artistHeaderItem.item.getTitle());
            TfsPhoto image = artistHeaderItem.item.getImage();
            if (image != null && image.getFile() != null && (image.isOnlyFile() || !NetworkUtils.NetworkState.isMetered())) {
                Glide.with(binding.headerImage).load(image.getFile()).placeholder(AppResources.Drawable.placeholder_square).fallback(AppResources.Drawable.music_card).into(binding.headerImage);
            } else if (image != null && !TextUtils.isEmpty(image.getLarge())) {
                Glide.with(binding.headerImage).load(AppUtil.toGlideUrl(image.getLarge())).placeholder(AppResources.Drawable.placeholder_square).fallback(AppResources.Drawable.music_card).into(binding.headerImage);
            } else {
                Glide.with(binding.headerImage).clear(binding.headerImage);
                binding.headerImage.setImageResource(AppResources.Drawable.music_card);
            }

            if (!artistHeaderItem.isPodcast && !artistHeaderItem.isVideo) {
                binding.secondaryButton.setVisibility(View.VISIBLE);
            } else {
                binding.secondaryButton.setVisibility(View.GONE);
            }

            // This listener is set again on every bind, unlike the follow listeners, which are set
            // once in the constructor.
            binding.secondaryButton.setOnClickListener((v) -> {
                onFollowClicked(artistHeaderItem, v);
            });
            // Follow state comes only from TfsTile items; any other item shows the follow button.
            // Exactly one of the two buttons is visible.
            boolean followed = artistHeaderItem.item instanceof TfsTile && ((TfsTile) artistHeaderItem.item).isFollowed();
            binding.followButton.setVisibility(followed ? View.GONE : View.VISIBLE);
            binding.followingButton.setVisibility(followed ? View.VISIBLE : View.GONE);
            bindTile(artistHeaderItem.tile, artistHeaderItem.tileListener);
        }
    }

    /**
     * Positions and children are read from linearLayoutManager, so it should be the layout manager
     * of recyclerView. Both colors are resolved once here and reused on every scroll event.
     */
    public void attachScrollEffect(final AppBarLayout appBarLayout, final TextView textView, RecyclerView recyclerView, final LinearLayoutManager linearLayoutManager) {
        final int backgroundColor = ContextCompat.getColor(appBarLayout.getContext(), AppResources.Color.bgBlack);
        final int textColor = ContextCompat.getColor(appBarLayout.getContext(), AppResources.Color.white);
        textView.setSelected(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                View firstChild = linearLayoutManager.getChildAt(0);
                // Once the first visible row is past position 0, or there is no child, the bar is
                // fully opaque and the text fully visible.
                if (firstVisibleItem > 0 || firstChild == null) {
                    appBarLayout.setBackgroundColor(backgroundColor);
                    textView.setTextColor(textColor);
                } else {
                    // Background alpha reaches 1 after half the header height has scrolled away.
                    // With a 400px header and a top of -100 this gives 100/200 = 0.5. The height
                    // halving is integer division, so a 401px header also uses 200.
                    float backgroundFade = MathUtils.clamp((float) Math.abs(firstChild.getTop()) / (firstChild.getHeight() / 2), 0.0f, 1.0f);
                    appBarLayout.setBackgroundColor(tintWithAlpha(backgroundFade, backgroundColor));
                    // Text stays transparent until 65% of the header has scrolled away, then ramps
                    // to full over the last 35%. With a height of 400 and a top of -330, the ratio
                    // is 0.825, and (0.825-0.65)/0.35 gives alpha 0.5.
                    float textFade = MathUtils.clamp((MathUtils.clamp((float) Math.abs(firstChild.getTop()) / firstChild.getHeight(), 0.0f, 1.0f) - 0.65f) / 0.35f, 0.0f, 1.0f);
                    textView.setTextColor(tintWithAlpha(textFade, textColor));
                    // The offset for every tracked holder comes from the first child's top, not
                    // from each holder's own view.
                    holders.forEach((holder) -> applyHeaderOffset(firstChild, (ArtistHeaderViewHolder) holder));
                }
            }

            private int tintWithAlpha(float alpha, int color) {
                // Keeps the RGB of color and replaces its alpha with alpha*255 truncated, so 0.5
                // gives 127.
                return Color.argb((int) (255.0f * alpha), Color.red(color), Color.green(color), Color.blue(color));
            }

            private static void applyHeaderOffset(View view, ArtistHeaderViewHolder header) {
                if (header.binding != null) {
                    // The image and overlay move up by 40% of the scroll distance, so a top of
                    // -100 gives translationY -40 and they lag behind the row.
                    float translationY = -Math.abs(view.getTop()) * 0.4f;
                    header.binding.headerImage.setTranslationY(translationY);
                    header.binding.headerOverlay.setTranslationY(translationY);
                }

            }
        });
    }
}
