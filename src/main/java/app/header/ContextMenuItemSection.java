/*
 * Turns context menu entries into rows of a bottom-sheet list. createItems wraps each
 * ContextMenuItem together with the sheet fragment. bind shows the entry's title and either a
 * picture or an icon. A row click runs the entry's listener and dismisses the sheet when that
 * listener returns true.
 */
package app.header;

import util.Logger;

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

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import viewholder.BaseItemViewHolder;

import databinding.ContextMenuBinding;

import java.util.ArrayList;
import java.util.List;

public class ContextMenuItemSection extends BaseItemAdapter {
    private final ContextMenuItem item;
    /**
     * The sheet to close after an action. When it is null, rows never close anything.
     */
    private final BottomSheetDialogFragment fragment;

    public static class ContextMenuHolder extends BaseItemViewHolder {

        private final ContextMenuBinding binding;

        public ContextMenuHolder(View itemView, ItemListAdapter adapter, boolean stickyHeader) {
            super(itemView, adapter, stickyHeader);
            binding = ContextMenuBinding.bind(itemView);
        }

        /**
         * The result of listener.get() is cast to Boolean, and null or false leaves the sheet
         * open. Any throwable from the listener or the cast is logged and swallowed.
         * dismissAllowingStateLoss does not throw even if the fragment's state was already saved.
         */
        private static void onItemClick(ContextMenuItemSection item, View view) {
            try {
                // The listener reports whether the menu should close
                Boolean close = (Boolean) item.item.listener.get();
                if (close != null && close && item.fragment != null) {
                    item.fragment.dismissAllowingStateLoss();
                }
            } catch (Throwable e) {
                Logger.error("ContextMenu", e);
            }
        }

        public void bind(int position, ContextMenuItemSection item) {
            binding.title.setText(item.item.title);
            // The detail line is always hidden in these rows.
            binding.detail.setVisibility(View.GONE);

            TfsPhoto image = item.item.image;
            // Source choice matches the album cover but uses the small image: the local file when
            // it is the only source or the device is off Wi-Fi, else the small URL. INVISIBLE
            // keeps the hidden view's space in the layout.
            if (image != null && image.getFile() != null && (image.isOnlyFile() || !NetworkUtils.NetworkState.isOnWifi())) {
                binding.icon.setVisibility(View.INVISIBLE);
                binding.image.setVisibility(View.VISIBLE);

                // The entry's icon is Glide's fallback when the loaded model is null.
                Glide.with(binding.image).load(image.getFile()).placeholder(AppResources.Drawable.placeholder_square_sm).fallback(item.item.icon).into(binding.image);
            } else if (image != null && !TextUtils.isEmpty(image.getSmall())) {
                binding.icon.setVisibility(View.INVISIBLE);
                binding.image.setVisibility(View.VISIBLE);

                Glide.with(binding.image).load(AppUtil.toGlideUrl(image.getSmall())).placeholder(AppResources.Drawable.placeholder_square_sm).fallback(item.item.icon).into(binding.image);
            } else {
                binding.image.setVisibility(View.INVISIBLE);
                // Clearing cancels a load still pending from this view's previous row.
                Glide.with(binding.image).clear(binding.image);

                // An icon id of 0 or below means no icon, so the row shows neither a picture nor
                // an icon.
                if (item.item.icon <= 0) {
                    binding.icon.setVisibility(View.INVISIBLE);
                } else {
                    binding.icon.setImageResource(item.item.icon);
                    binding.icon.setVisibility(View.VISIBLE);
                }
            }

            // Rows without an action get a null listener, so a recycled row does not keep another
            // entry's click.
            if (item.item.listener != null) {
                binding.getRoot().setOnClickListener(view -> onItemClick(item, view));
            } else {
                binding.getRoot().setOnClickListener(null);
            }
        }

    }

    public ContextMenuItemSection(ContextMenuItem item, BottomSheetDialogFragment fragment) {
        this.item = item;
        this.fragment = fragment;
    }

    /**
     * Entry order is kept, and null input yields an empty list.
     */
    public static ArrayList createItems(ArrayList<ContextMenuItem> items, BottomSheetDialogFragment fragment) {
        ArrayList optionItems = new ArrayList<>();
        if (items != null) {
            for (ContextMenuItem contextMenuItem : items) {
                optionItems.add(new ContextMenuItemSection(contextMenuItem, fragment));
            }
        }

        return optionItems;
    }

    @Override
    public ContextMenuHolder createHolder(View view, ItemListAdapter adapter) {
        return new ContextMenuHolder(view, adapter, false);
    }

    @Override
    public int getLayoutRes() {
        return AppResources.Layout.flex_item_context_menu;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ContextMenuItemSection && obj.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // Built from the layout and the entry key, so equality is per key.
        return (getLayoutRes() + item.getKey()).hashCode();
    }

    public void bindHolder(ItemListAdapter adapter, ContextMenuHolder holder, int position, List payloads) {
        holder.bind(position, this);
    }

    @Override
    public void bindHolderWithPayloads(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHolder(adapter, (ContextMenuHolder) holder, position, payloads);
    }

}
