/*
 * Drives the podcast page header. The item holds the current ContentItem and a listener, and each
 * bind records its holder in boundHolders. update swaps in a new ContentItem and rebinds those
 * recorded holders in place. attachScrollEffect ties a RecyclerView to the app bar and toolbar
 * title, fading their colors in and sliding the header image as the header scrolls away, again
 * through boundHolders. The holder renders title, image, subscription state, subtitle and
 * description, and routes taps to PodcastHeaderListener callbacks.
 */
package app.header;

import util.ListUtils;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tfs.R;
import app.tfs.adapter.BaseItemAdapter;
import app.tfs.model.TfsPhoto;
import app.tfs.model.TfsTile;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;

import databinding.ContentHeaderPodcastBinding;

import viewholder.BaseItemViewHolder;
import viewholder.BoundHolderList;
import recycler.ItemListAdapter;

import androidx.core.math.MathUtils;

import config.AppFlags;

import app.tfs.menu.AppUtil;
import app.tfs.menu.NetworkUtils;

import java.util.List;

public class PodcastHeaderItem extends BaseItemAdapter {
    /**
     * Public flag recomputed from the title whenever the item is set, in the constructor and in
     * update.
     */
    public boolean titleEmpty;
    /**
     * Holders passed to bind; update and the scroll listener reach the on-screen header views
     * through this list.
     */
    private final BoundHolderList boundHolders = new BoundHolderList();
    private final PodcastHeaderListener listener;
    private ContentItem item;
    /**
     * Applied to the subtitle on each bind; null leaves the subtitle without a click handler.
     */
    private View.OnClickListener subtitleClickListener;

    public PodcastHeaderItem(ContentItem item, PodcastHeaderListener listener) {
        this.item = item;
        this.listener = listener;
        this.titleEmpty = TextUtils.isEmpty(item.getTitle());
    }

    private void bindHolder(PodcastHeaderViewHolder holder) {
        holder.bind(this);
    }

    public void bind(ItemListAdapter adapter, PodcastHeaderViewHolder holder, int position, List payloads) {
        holder.bind(this);
        boundHolders.add(holder);
    }

    @Override
    public PodcastHeaderViewHolder createHolder(View view, ItemListAdapter adapter) {
        return new PodcastHeaderViewHolder(view, adapter, false, this);
    }

    public void update(ContentItem item) {
        this.item = item;
        this.titleEmpty = TextUtils.isEmpty(item.getTitle());
        // Rebinding the recorded holders directly refreshes views already on screen without going
        // through the adapter.
        boundHolders.forEach((Consumer<PodcastHeaderViewHolder>) this::bindHolder);
    }

    public PodcastHeaderItem setSubtitleClickListener(View.OnClickListener subtitleClickListener) {
        this.subtitleClickListener = subtitleClickListener;
        return this;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.content_header_podcast;
    }

    @Override
    public boolean equals(Object other) {
        // Two headers match when their hash codes match, and those come from the layout and the
        // current identifier, so an item updated to content with the same identifier still equals
        // its earlier state.
        return other instanceof PodcastHeaderItem &&
                other.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // The int layout id concatenates with the identifier: layout 10 and identifier "p7" hash
        // "10p7". Because update can replace item, the hash follows the current item.
        return (getLayoutRes() + item.getIdentifier())
                .hashCode();
    }

    @Override
    public void bindHolderWithPayloads(
            ItemListAdapter adapter,
            RecyclerView.ViewHolder holder,
            int position,
            List payloads
    ) {
        bind(adapter, (PodcastHeaderViewHolder) holder, position, payloads);
    }

    public void attachScrollEffect(AppBarLayout appBar, TextView title, RecyclerView rv, LinearLayoutManager lm) {
        // Full-opacity target colors; withAlpha later replaces only their alpha channel.
        int appBarColor = ContextCompat.getColor(appBar.getContext(), R.color.bgBlack);
        int titleColor = ContextCompat.getColor(appBar.getContext(), R.color.white);

        title.setSelected(true);

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Moves the image and its overlay up by 40% of how far the first child has scrolled: a
            // top of -150 gives a translation of -60, so the image lags behind the scroll.
            private static void updateHeaderTranslation(View imageView, PodcastHeaderViewHolder holder) {
                if (holder.binding != null) {
                    float translationY = -Math.abs(imageView.getTop()) * 0.4f;

                    holder.binding.image.setTranslationY(translationY);
                    holder.binding.imageOverlay.setTranslationY(translationY);
                }
            }

            // Keeps the RGB values and sets alpha to alpha*255 truncated, so 0.5 gives 127 and 1
            // gives 255.
            private int withAlpha(float alpha, int color) {
                return Color.argb(
                        (int) (alpha * 255),
                        Color.red(color),
                        Color.green(color),
                        Color.blue(color)
                );
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int itemPosition = lm.findFirstVisibleItemPosition();
                View firstView = lm.getChildAt(0);

                // Once the header row is off screen or there is no child, both colors are set
                // fully opaque and the image translation is left as it was last set.
                if (itemPosition > 0 || firstView == null) {
                    appBar.setBackgroundColor(appBarColor);
                    title.setTextColor(titleColor);
                    return;
                }

                // The app bar fades in over the first half of the header's height, and height/2 is
                // integer division. With a height of 600 and a top of -150, 150/300 gives 0.5 and
                // alpha 127. At -300 or beyond, the bar is opaque.
                float progress1 = (float) Math.abs(firstView.getTop()) / (firstView.getHeight() / 2);
                progress1 = MathUtils.clamp(progress1, 0f, 1f);

                appBar.setBackgroundColor(withAlpha(progress1, appBarColor));

                float progress = (float) Math.abs(firstView.getTop()) / (float) firstView.getHeight();
                progress = MathUtils.clamp(progress, 0f, 1f);

                // The title stays transparent until 65% of the header has scrolled and reaches
                // full color at 100%. With a top of -450 of 600, progress is 0.75 and progress2 is
                // (0.75-0.65)/0.35 ≈ 0.29, giving alpha 72.
                float progress2 = (progress - 0.65f) / 0.35f;
                progress2 = MathUtils.clamp(progress2, 0f, 1f);

                title.setTextColor(withAlpha(progress2, titleColor));

                // Every recorded holder is translated using the first visible child's top.
                boundHolders.forEach((Consumer<PodcastHeaderViewHolder>) holder -> updateHeaderTranslation(firstView, holder));
            }
        });
    }

    public interface PodcastHeaderListener {
        void onOverflowClick();

        void onSubscriptionChanged(boolean value);

        void onPlayNewest();
    }

    public static class PodcastHeaderViewHolder extends BaseItemViewHolder {
        private final ContentHeaderPodcastBinding binding;

        public PodcastHeaderViewHolder(
                View view,
                ItemListAdapter adapter,
                boolean stickyHeader,
                PodcastHeaderItem item
        ) {
            super(view, adapter, stickyHeader);

            binding = ContentHeaderPodcastBinding.bind(view);
            // The subscription buttons are wired once here to the creating item, whose final
            // listener receives the taps; bind only toggles their visibility.
            binding.subscribeButton.setOnClickListener(v -> onSubscribeClick(item, v));
            binding.unsubscribeButton.setOnClickListener(v -> onUnsubscribeClick(item, v));
        }

        private static void onUnsubscribeClick(PodcastHeaderItem item, View v) {
            if (item.listener != null) {
                item.listener.onSubscriptionChanged(false);
            }
        }

        private static void onActionClick(PodcastHeaderItem item, View v) {
            if (item.listener != null) {
                item.listener.onPlayNewest();
            }
        }

        private static void onOverflowClick(PodcastHeaderItem item, View v) {
            if (item.listener != null) {
                item.listener.onOverflowClick();
            }
        }

        private static void onSubscribeClick(PodcastHeaderItem item, View v) {
            if (item.listener != null) {
                item.listener.onSubscriptionChanged(true);
            }
        }

        public void bind(PodcastHeaderItem podcastHeader) {
            binding.title.setText(podcastHeader.item.getTitle());

            TfsPhoto photo = podcastHeader.item.getImage();

            // A local file is used when the photo is file-only or the device is offline, otherwise
            // the large URL. If neither exists, any pending Glide load is cleared so it cannot
            // replace the music_card image set next.
            if (photo != null && photo.getFile() != null && (photo.isOnlyFile() || !NetworkUtils.NetworkState.isConnected())) {
                Glide.with(binding.image)
                        .load(photo.getFile())
                        .placeholder(R.drawable.placeholder_square)
                        .fallback(R.drawable.music_card)
                        .into(binding.image);
            } else if (photo != null && !TextUtils.isEmpty(photo.getLarge())) {
                Glide.with(binding.image)
                        .load(AppUtil.toGlideUrl(photo.getLarge()))
                        .placeholder(R.drawable.placeholder_square)
                        .fallback(R.drawable.music_card)
                        .into(binding.image);
            } else {
                Glide.with(binding.image)
                        .clear(binding.image);
                binding.image.setImageResource(R.drawable.music_card);
            }

            // The action button always reports onPlayNewest, even when simple mode relabels it.
            binding.actionButton.setOnClickListener(v -> onActionClick(podcastHeader, v));

            // Simple mode relabels the action button and hides both subscription buttons; outside
            // simple mode the label is not set here.
            Boolean simpleMode = AppFlags.simpleMode;
            if (simpleMode) {
                binding.actionButton.setText(R.string.newest);
            }

            // Only a TfsTile carries subscription state; any other ContentItem counts as not
            // subscribed and shows the subscribe button.
            boolean subscribed =
                    podcastHeader.item instanceof TfsTile &&
                            ListUtils.isTrue(
                                    ((TfsTile) podcastHeader.item)
                                            .isSubscribed()
                            );

            if (simpleMode) {
                binding.subscribeButton.setVisibility(View.GONE);
                binding.unsubscribeButton.setVisibility(View.GONE);
            } else {
                // Exactly one of the two buttons is visible outside simple mode, chosen by the
                // subscribed flag.
                binding.subscribeButton.setVisibility(subscribed ? View.GONE : View.VISIBLE);
                binding.unsubscribeButton.setVisibility(subscribed ? View.VISIBLE : View.GONE);
            }

            binding.subtitle.setText(podcastHeader.item.getSubtitle());
            // Reapplied on every bind, so a setter call takes effect at the next bind or update.
            binding.subtitle.setOnClickListener(podcastHeader.subtitleClickListener);

            String description =
                    podcastHeader.item instanceof TfsTile ?
                            ((TfsTile) podcastHeader.item).getDescription() :
                            null;

            // An empty description, or an item that is not a TfsTile, hides both the text and its
            // button; when shown, the button reports onOverflowClick.
            if (!TextUtils.isEmpty(description)) {
                binding.descriptionButton.setVisibility(View.VISIBLE);
                binding.description.setVisibility(View.VISIBLE);
                binding.description.setText(description);

                binding.descriptionButton.setOnClickListener(v -> onOverflowClick(podcastHeader, v));
            } else {
                binding.descriptionButton.setVisibility(View.GONE);
                binding.description.setVisibility(View.GONE);
            }

        }
    }
}
