/*
 * Turns ContextMenuItem entries into list rows showing a title, an icon or image, an optional
 * count and a click action. wrapItems builds one entry per menu item. Binding runs from
 * bindHolderWithPayloads to bindEntry to the holder's bindView, which reads the menu item's public
 * fields directly. A click invokes the item's listener and logs any Throwable rather than letting
 * it escape.
 */
package app.header;

import recycler.ItemListAdapter;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.tfs.AppResources;
import app.tfs.adapter.BaseItemAdapter;
import app.tfs.menu.AppUtil;
import app.tfs.menu.NetworkUtils;
import app.tfs.model.ContextMenuItem;
import app.tfs.model.TfsPhoto;
import util.Logger;
import viewholder.BaseItemViewHolder;
import databinding.ContextMenuBinding;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContextMenuEntry extends BaseItemAdapter {

    private final ContextMenuItem menuItem;

    /**
     * Returns a raw list in input order with one entry per item; an empty input gives an empty
     * list.
     */
    public static ArrayList wrapItems(ArrayList<ContextMenuItem> list) {
        ArrayList items = new ArrayList();
        for (ContextMenuItem item : list) {
            items.add(new ContextMenuEntry(item));
        }
        return items;
    }

    public ContextMenuEntry(ContextMenuItem menuItem) {
        this.menuItem = menuItem;
    }

    @Override
    public int getLayoutRes() {
        return AppResources.Layout.flex_item_nav_list;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ContextMenuEntry && obj.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // Identity is the layout id joined with the menu item's key, so entries with equal keys
        // are equal.
        return (getLayoutRes() + menuItem.getKey()).hashCode();
    }

    @Override
    public void bindHolderWithPayloads(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindEntry(adapter, (ContextMenuViewHolder) holder, position, payloads);
    }

    public void bindEntry(ItemListAdapter adapter, ContextMenuViewHolder holder, int position, List payloads) {
        holder.bindView(position, this);
    }

    @Override
    public ContextMenuViewHolder createHolder(View view, ItemListAdapter adapter) {
        return new ContextMenuViewHolder(view, adapter, false);
    }

    public static class ContextMenuViewHolder extends BaseItemViewHolder {
        private final ContextMenuBinding binding;

        public ContextMenuViewHolder(View view, ItemListAdapter adapter, boolean stickyHeader) {
            super(view, adapter, stickyHeader);
            binding = ContextMenuBinding.bind(view);
        }

        private static void onItemClick(ContextMenuEntry contextMenuEntry, View view) {
            try {
                // get() is called only for its effect, and its result is discarded. Anything
                // thrown, Errors included, is caught and logged under the ContextMenu tag.
                contextMenuEntry.menuItem.listener.get();
            } catch (Throwable th) {
                Logger.error("ContextMenu", th);
            }
        }

        public void bindView(int position, ContextMenuEntry contextMenuEntry) {
            TfsPhoto tfsPhoto;
            binding.title.setText(contextMenuEntry.menuItem.title);
            binding.subtitle.setVisibility(View.GONE);
            // This branch covers every case where the local file can't be used: no image, no file,
            // or a metered network for a photo that isn't file-only. It then tries the small URL,
            // and after that the static icon.
            if (contextMenuEntry.menuItem.image == null || contextMenuEntry.menuItem.image.getFile() == null || (!contextMenuEntry.menuItem.image.isOnlyFile() && NetworkUtils.NetworkState.isMetered())) {
                tfsPhoto = contextMenuEntry.menuItem.image;
                if (tfsPhoto == null || TextUtils.isEmpty(tfsPhoto.getSmall())) {
                    Glide.with(binding.icon).clear(binding.icon);
                    // An icon id of zero or less means no icon. The view becomes INVISIBLE rather
                    // than GONE, so it keeps its layout space.
                    if (contextMenuEntry.menuItem.icon <= 0) {
                        binding.icon.setVisibility(View.INVISIBLE);
                    } else {
                        binding.icon.setImageResource(contextMenuEntry.menuItem.icon);
                        binding.icon.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Both the remote and the local load use the menu item's icon as Glide's
                    // fallback, which is shown when the load model is null.
                    Glide.with(binding.icon).load(AppUtil.toGlideUrl(contextMenuEntry.menuItem.image.getSmall())).placeholder(AppResources.Drawable.placeholder_square_sm).fallback(contextMenuEntry.menuItem.icon).into(binding.icon);
                }
            } else {
                Glide.with(binding.icon).load(contextMenuEntry.menuItem.image.getFile()).placeholder(AppResources.Drawable.placeholder_square_sm).fallback(contextMenuEntry.menuItem.icon).into(binding.icon);
            }
            // A null or negative count hides the badge, while zero shows as "0". The number is
            // formatted with the default locale.
            if (contextMenuEntry.menuItem.count == null || contextMenuEntry.menuItem.count.intValue() < 0) {
                binding.count.setVisibility(View.GONE);
            } else {
                binding.count.setVisibility(View.VISIBLE);
                binding.count.setText(String.format(Locale.getDefault(), "%d", contextMenuEntry.menuItem.count));
            }
            // A missing listener or a disabled item clears the handler and makes the container
            // non-clickable. The other branch relies on setOnClickListener making the view
            // clickable again.
            if (contextMenuEntry.menuItem.listener == null || !contextMenuEntry.menuItem.enabled) {
                binding.container.setOnClickListener(null);
                binding.container.setClickable(false);
            } else {
                binding.container.setOnClickListener(view -> onItemClick(contextMenuEntry,view));
            }
            // Disabled rows are drawn at 70% opacity, and enabled ones are reset to full so
            // recycled views don't stay dimmed.
            if (contextMenuEntry.menuItem.enabled) {
                binding.container.setAlpha(1.0f);
            } else {
                binding.container.setAlpha(0.7f);
            }
        }
    }

}
