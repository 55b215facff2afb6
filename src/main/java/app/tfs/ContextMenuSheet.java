/*
 * Shows a bottom sheet of actions for one content item. `newInstance` stores the item and the raw
 * action list. `onCreate` applies the sheet style. `onViewCreated` fills an optional header
 * (artwork, title, subtitle, close button), turns the action list into rows through
 * `ContextMenuItemSection` and shows them in a vertical `RecyclerView`. It closes itself at once
 * if that produces no rows.
 */
package app.tfs;

import util.Logger;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.tfs.menu.AppUtil;
import app.tfs.menu.NetworkUtils;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.header.ContentItem;
import app.header.ContextMenuItemSection;

import databinding.SheetBinding;

import java.util.ArrayList;

import recycler.ItemListAdapter;

public class ContextMenuSheet extends BottomSheetDialogFragment
{
    private SheetBinding binding;
    private ContentItem item;
    private ArrayList items;

    private void onCloseClick(View view)
    {
        dismiss();
    }

    /**
     * The item and list are put straight into fields instead of an arguments `Bundle`, so call
     * this before the fragment is shown.
     */
    public static ContextMenuSheet newInstance(ContentItem item, ArrayList items)
    {
        var frag = new ContextMenuSheet();
        frag.item = item;
        frag.items = items;
        return frag;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set here, before the dialog is built, so the custom bottom-sheet style is in force when
        // the dialog is created.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialog);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        binding = SheetBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (item == null) {
            binding.header.setVisibility(View.GONE);
            binding.separator.setVisibility(View.GONE);
        } else {
            var image = item.getImage();
            // A local file wins only when the image has one and is either marked file-only or the
            // device is offline. For example, an image with both a file and a large URL, online
            // and not file-only, falls through to the remote URL branch.
            if (image != null && image.getFile() != null && (image.isOnlyFile() || !NetworkUtils.NetworkState.isConnected())) {
                Glide.with(binding.image)
                    .load(image.getFile())
                    .placeholder(R.drawable.placeholder_square_sm)
                    .fallback(R.drawable.music_card)
                    .into(binding.image);
            } else if (image != null && !TextUtils.isEmpty(image.getLarge())) {
                Glide.with(binding.image)
                    .load(AppUtil.toGlideUrl(image.getLarge()))
                    .placeholder(R.drawable.placeholder_square_sm)
                    .fallback(R.drawable.music_card)
                    .into(binding.image);
            } else {
                // Clearing first cancels any earlier Glide request on this view, so a late load
                // cannot replace the default artwork.
                Glide.with(binding.image).clear(binding.image);
                binding.image.setImageResource(R.drawable.music_card);
            }
            binding.title.setText(item.getTitle());
            binding.subtitle.setText(item.getSubtitle());
            // An empty or null subtitle collapses its view, so the title is not followed by a
            // blank line.
            if (TextUtils.isEmpty(item.getSubtitle())) {
                binding.subtitle.setVisibility(View.GONE);
            } else {
                binding.subtitle.setVisibility(View.VISIBLE);
            }
            binding.closeButton.setOnClickListener(this::onCloseClick);
        }
        // The fragment itself is passed along with the actions, so the built rows can refer back
        // to this sheet.
        ArrayList list = ContextMenuItemSection.createItems(items, this);
        var adapter = new ItemListAdapter(list, null, true);
        binding.recycler.setLayoutManager(new LinearLayoutManager(view.getContext()));
        binding.recycler.setAdapter(adapter);
        // A menu with no rows has nothing to show. The state-loss variant avoids the
        // `IllegalStateException` a plain `dismiss` throws after state is saved, and any other
        // failure is only logged.
        if (list.size() == 0) {
            try {
                dismissAllowingStateLoss();
            } catch (Exception e) {
                Logger.logException("BottomSheetDialogContextMenu", e);
            }
        }
    }
}
