/*
 * Shows an album's header row and keeps it in step with the page. bind fills the cover, backdrop
 * gradient, texts and buttons from the item, and editMode chooses between a play/shuffle layout
 * and an edit layout. Button clicks go back to the AlbumHeaderListener. While editing, a
 * TextWatcher copies every change of the title field into the item's title, which getTitle returns
 * and which setAlbum resets only when edit mode flips. attachScrollListener ties scrolling of the
 * host list to the app bar color, the toolbar title color and a parallax, shrink and fade of every
 * holder that bindHolder recorded.
 */
package app.header;

import util.ListUtils;
import androidx.core.math.MathUtils;

import viewholder.BaseItemViewHolder;
import viewholder.BoundHolderList;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tfs.AppResources;
import app.tfs.adapter.BaseItemAdapter;
import app.tfs.menu.AppUtil;
import app.tfs.menu.NetworkUtils;
import app.tfs.model.TfsPhoto;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;

import databinding.AlbumHeaderBinding;

import recycler.ItemListAdapter;

import java.util.List;

/**
 * Header for an album screen with cover, backdrop gradient, editable title and action buttons.
 * Holders bound to it are kept in boundHolders for binding again and for the scroll animation.
 */
public class AlbumHeaderItem extends BaseItemAdapter {
    /**
     * Binds one header view. It keeps the item it last bound, so the text and subtitle listeners
     * set once in the constructor always reach the current item.
     */
    public static class AlbumHeaderHolder extends BaseItemViewHolder {
        private final AlbumHeaderBinding binding;
        /**
         * Null until the first bind, which is why both listeners check it.
         */
        private AlbumHeaderItem album;

        public AlbumHeaderHolder(View itemView, ItemListAdapter adapter, boolean stickyHeader) {
            super(itemView, adapter, stickyHeader);
            binding = AlbumHeaderBinding.bind(itemView);

            binding.titleInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Runs on every change, including a setText made during bind, so the item's
                    // title always matches what the field shows.
                    if (album != null) {
                        album.title = s.toString();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Forwards to the item's own click listener, passing the subtitle view, and only when
            // setClickListener supplied one.
            binding.subtitle.setOnClickListener(view -> {
                if (album != null && album.clickListener != null) {
                    album.clickListener.onClick(binding.subtitle);
                }
            });

            // Selected is the state a TextView needs for marquee scrolling. bind sets the title's
            // again.
            binding.title.setSelected(true);
            binding.subtitle.setSelected(true);
        }

        /**
         * Play asks for ordered playback and shuffle asks for shuffled playback. Both start from
         * index 0.
         */
        private static void onPlayClick(AlbumHeaderItem item, View view) {
            if (item.listener != null) {
                item.listener.onPlay(false, 0);
            }
        }

        private static void onShuffleClick(AlbumHeaderItem item, View view) {
            if (item.listener != null) {
                item.listener.onPlay(true, 0);
            }
        }

        private static void onSaveClick(AlbumHeaderItem item, View view) {
            if (item.listener != null) {
                item.listener.onSave();
            }
        }

        private static void onCancelClick(AlbumHeaderItem item, View view) {
            if (item.listener != null) {
                item.listener.onCancelEdit();
            }
        }

        private void setTextIfChanged(TextView textView, CharSequence text) {
            // Writing only on a real difference keeps a rebind from replacing the title field's
            // text while it is being edited. Replacing it would move the cursor and run the
            // watcher again.
            if (!ListUtils.contentEquals(textView.getText(), text, true)) {
                textView.setText(text);
            }
        }

        private void setVisibilityIfChanged(View view, int visibility) {
            // Null views are skipped, and a visibility that is already set is not set again.
            if (view != null && view.getVisibility() != visibility) {
                view.setVisibility(visibility);
            }
        }

        /**
         * Can run many times, for the same item or a different one. Every listed view gets its
         * visibility in both branches, so nothing from the previous mode stays visible.
         */
        public void bind(AlbumHeaderItem item) {
            binding.title.setSelected(true);
            album = item;

            setTextIfChanged(binding.title, item.album.getTitle());
            // The input shows the item's working title, not the album's, so typed text survives a
            // rebind in the same mode.
            setTextIfChanged(binding.titleInput, item.title);
            setTextIfChanged(binding.subtitle, item.album.getSubtitle());

            // In edit mode, only save, cancel and the secondary actions show. Out of edit mode
            // the opposite set shows.
            if (item.editMode) {
                setVisibilityIfChanged(binding.playButton, View.GONE);
                setVisibilityIfChanged(binding.shuffleButton, View.GONE);
                setVisibilityIfChanged(binding.title, View.GONE);
                setVisibilityIfChanged(binding.subtitle, View.GONE);
                setVisibilityIfChanged(binding.shareButton, View.VISIBLE);
                setVisibilityIfChanged(binding.moreButton, View.VISIBLE);
                setVisibilityIfChanged(binding.secondaryActions, View.VISIBLE);
            } else {
                setVisibilityIfChanged(binding.playButton, View.VISIBLE);
                setVisibilityIfChanged(binding.shuffleButton, View.VISIBLE);
                setVisibilityIfChanged(binding.title, View.VISIBLE);
                setVisibilityIfChanged(binding.subtitle, View.VISIBLE);
                setVisibilityIfChanged(binding.shareButton, View.GONE);
                setVisibilityIfChanged(binding.moreButton, View.GONE);
                setVisibilityIfChanged(binding.secondaryActions, View.GONE);
            }

            TfsPhoto image = item.album.getImage();
            // A local file wins when it is the only source or the device is off Wi-Fi. Otherwise
            // the large remote image is used, and with neither the cover shows the static music
            // card. For example, a photo with both a file and a large URL loads the URL on Wi-Fi
            // and the file on mobile data.
            if (image != null && image.getFile() != null && (image.isOnlyFile() || !NetworkUtils.NetworkState.isOnWifi())) {
                Glide.with(binding.cover).load(image.getFile()).placeholder(AppResources.Drawable.placeholder_square).fallback(AppResources.Drawable.music_card).into(binding.cover);
            } else if (image != null && !TextUtils.isEmpty(image.getLarge())) {
                Glide.with(binding.cover).load(AppUtil.toGlideUrl(image.getLarge())).placeholder(AppResources.Drawable.placeholder_square).fallback(AppResources.Drawable.music_card).into(binding.cover);
            } else {
                // Clearing cancels any load still pending for this view before the static drawable
                // is set.
                Glide.with(binding.cover).clear(binding.cover);
                binding.cover.setImageResource(AppResources.Drawable.music_card);
            }

            if (image != null && image.getColor() != null) {
                Integer color = AppUtil.parseColorOrNull(image.getColor());
                int defaultColor = ContextCompat.getColor(binding.getRoot().getContext(), AppResources.Color.bgBlack);

                if (color != null) {
                    // The three stops are evenly spaced, so the upper half is the solid album
                    // color and the lower half fades into bgBlack. A color string that does not
                    // parse leaves the backdrop untouched.
                    GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {color, color, defaultColor});
                    gradient.setCornerRadius(0);
                    binding.backdrop.setImageDrawable(gradient);
                }
            }

            // These are set on every bind and capture this item. In edit mode the visible share
            // button triggers onSave and the more button triggers onCancelEdit.
            binding.playButton.setOnClickListener(view -> onPlayClick(item, view));
            binding.shuffleButton.setOnClickListener(view -> onShuffleClick(item, view));
            binding.shareButton.setOnClickListener(view -> onSaveClick(item, view));
            binding.moreButton.setOnClickListener(view -> onCancelClick(item, view));
        }

    }

    /**
     * Every holder passed to bindHolder. setAlbum rebinds them and the scroll listener animates
     * them.
     */
    private final BoundHolderList boundHolders = new BoundHolderList();
    private ContentItem album;
    private boolean editMode;
    /**
     * The working title shown in the input. It starts as the album title and the watcher then
     * follows the user's edits.
     */
    private String title;
    /**
     * Whether the album title is empty. The constructor and setAlbum both recompute it.
     */
    public boolean titleEmpty;
    private final AlbumHeaderListener listener;
    private View.OnClickListener clickListener;

    public AlbumHeaderItem(ContentItem album, boolean editMode, AlbumHeaderListener listener) {
        this.album = album;
        this.listener = listener;
        this.editMode = editMode;
        this.title = album.getTitle();
        titleEmpty = TextUtils.isEmpty(album.getTitle());
    }

    /**
     * Each call adds another scroll listener to recyclerView. Both colors are resolved once here:
     * the app bar fades toward fromColor and the title toward toColor.
     */
    public void attachScrollListener(AppBarLayout appbarLayout, TextView title, RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        int fromColor = ContextCompat.getColor(appbarLayout.getContext(), AppResources.Color.bgBlack);
        int toColor = ContextCompat.getColor(appbarLayout.getContext(), AppResources.Color.white);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Keeps the RGB of color and replaces only its alpha. For example, alpha 0.5 gives
            // (int) 127.5 = 127.
            private int withAlpha(float alpha, int color) {
                return Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
            }

            private static void animateHeader(View view, AlbumHeaderHolder holder) {
                // Worked example for a header 600 px high scrolled to top -150: translation is
                // -60, so the backdrop moves at 40% of the scroll. scale is 1 - 150/1200 = 0.875
                // and alpha is 1 - 150/300 = 0.5. The content is transparent after half its height
                // and reaches zero scale only at twice its height.
                float translation = -Math.abs(view.getTop()) * 0.4f;
                holder.binding.backdrop.setTranslationY(translation);

                float scale = MathUtils.clamp(1.0f - (float) Math.abs(view.getTop()) / (view.getHeight() * 2), 0.0f, 1.0f);
                holder.binding.headerContent.setScaleX(scale);
                holder.binding.headerContent.setScaleY(scale);

                float alpha = MathUtils.clamp(1.0f - (float) Math.abs(view.getTop()) / (view.getHeight() / 2), 0.0f, 1.0f);
                holder.binding.headerContent.setAlpha(alpha);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int position = layoutManager.findFirstVisibleItemPosition();
                View firstView = layoutManager.getChildAt(0);

                // Once the header is no longer the first visible item, or nothing is laid out, the
                // bar is opaque and the title is fully shown. No header animation runs in that
                // case.
                if (position > 0 || firstView == null) {
                    appbarLayout.setBackgroundColor(fromColor);
                    title.setTextColor(toColor);
                    return;
                }

                // Fade the app bar and its title in while the header scrolls out of view
                float alpha = MathUtils.clamp((float) Math.abs(firstView.getTop()) / (firstView.getHeight() / 2), 0.0f, 1.0f);
                // With height 600 and top -150, alpha is 150/300 = 0.5. The bar becomes opaque
                // once half the header has scrolled away.
                appbarLayout.setBackgroundColor(withAlpha(alpha, fromColor));

                // The title starts to appear only after 65% of the header is gone. With height
                // 600: top -150 gives 0.25, then 0. Top -500 gives 0.833, then about 0.52. Top
                // -600 gives 1.
                float a = MathUtils.clamp((float) Math.abs(firstView.getTop()) / (firstView.getHeight()), 0.0f, 1.0f);
                a = MathUtils.clamp((a - 0.65f) / 0.35f, 0.0f, 1.0f);
                title.setTextColor(withAlpha(a, toColor));

                // The first child's offset drives every recorded holder.
                boundHolders.forEach((Consumer<AlbumHeaderHolder>) holder -> animateHeader(firstView, holder));
            }


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * setAlbum uses this to rebind each recorded holder.
     */
    private void bindHeader(AlbumHeaderHolder holder) {
        holder.bind(this);
    }

    /**
     * Binds, then records the holder for later rebinds and animation. Position and payloads are
     * not used.
     */
    public void bindHolder(ItemListAdapter adapter, AlbumHeaderHolder holder, int position, List payloads) {
        holder.bind(this);
        boundHolders.add(holder);
    }

    public String getTitle() {
        return title;
    }

    /**
     * The editable title is reset from the album only when edit mode is entered or left. A user's edit
     * therefore survives binds in the same state. album must not be null.
     */
    public void setAlbum(ContentItem album, boolean editMode) {
        this.album = album;
        titleEmpty = TextUtils.isEmpty(album.getTitle());

        // The old mode is compared before the next line overwrites it. Going from false to true
        // reloads the title from the album, while true to true keeps the typed text.
        if (editMode != this.editMode) {
            title = album.getTitle();
        }
        this.editMode = editMode;
        // Pushes the new state to every holder recorded by bindHolder.
        boundHolders.forEach((Consumer<AlbumHeaderHolder>) this::bindHeader);
    }

    public AlbumHeaderItem setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    public AlbumHeaderHolder createHolder(View view, ItemListAdapter adapter) {
        return new AlbumHeaderHolder(view, adapter, false);
    }

    @Override
    public int getLayoutRes() {
        return AppResources.Layout.content_header_album;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by hash code, built from the layout and the album identifier. Two headers
        // for the same album therefore compare equal whatever their mode or title.
        return obj instanceof AlbumHeaderItem && obj.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // int + String concatenates here: layout 12 and identifier "a7" give "12a7", and that
        // string is then hashed.
        return (getLayoutRes() + album.getIdentifier()).hashCode();
    }

    @Override
    public void bindHolderWithPayloads(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHolder(adapter, (AlbumHeaderHolder) holder, position, payloads);
    }

    /**
     * Callbacks for the header buttons. onPlay receives the shuffle flag and a start index, which
     * this header passes as 0. onSave and onCancelEdit come from the edit-mode buttons.
     */
    public interface AlbumHeaderListener {
        void onPlay(boolean shuffle, int index);
        void onSave();
        void onCancelEdit();
    }

}
