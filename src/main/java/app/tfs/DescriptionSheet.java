/*
 * Shows a bottom sheet with a single text block, optionally under a header for a content item.
 * `newInstance` puts the item and text into fields. `onCreate` sets the sheet style.
 * `onViewCreated` builds the header from the item's artwork, title and subtitle, then wraps the
 * text in one `DescriptionItem` row inside a vertical `RecyclerView`.
 */
package app.tfs;

import util.Logger;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.tfs.menu.NetworkUtils;
import app.tfs.menu.AppUtil;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.header.ContentItem;
import app.header.DescriptionItem;

import databinding.SheetBinding;

import java.util.ArrayList;

import recycler.ItemListAdapter;

public class DescriptionSheet extends BottomSheetDialogFragment
{
    private SheetBinding binding;
    private ContentItem item;
    private String title;

    private void onCloseClick(View view)
    {
        dismiss();
    }

    /**
     * Values go into plain fields, not fragment arguments, so they must be set before the sheet is
     * shown.
     */
    public static DescriptionSheet newInstance(ContentItem item, String title)
    {
        var frag = new DescriptionSheet();
        frag.item = item;
        frag.title = title;
        return frag;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is created, which is why it is applied in
        // `onCreate` rather than later.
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
        // With no item there is no header, and the close button is never wired, so the sheet can
        // only be dismissed by the usual bottom-sheet gestures.
        if (item == null) {
            binding.header.setVisibility(View.GONE);
            binding.separator.setVisibility(View.GONE);
        } else {
            var image = item.getImage();
            // The stored file is used when the image is file-only or there is no network;
            // otherwise a non-empty large URL is loaded remotely, and with neither the default
            // artwork is shown.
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
                // Any pending Glide load on this view is cleared so it cannot overwrite the
                // default drawable set next.
                Glide.with(binding.image).clear(binding.image);
                binding.image.setImageResource(R.drawable.music_card);
            }
            binding.title.setText(item.getTitle());
            binding.subtitle.setText(item.getSubtitle());
            // The subtitle view is hidden for null or empty text and shown again otherwise.
            if (TextUtils.isEmpty(item.getSubtitle())) {
                binding.subtitle.setVisibility(View.GONE);
            } else {
                binding.subtitle.setVisibility(View.VISIBLE);
            }
            binding.closeButton.setOnClickListener(this::onCloseClick);
        }
        ArrayList data = new ArrayList<>();
        // The list holds exactly one row, which carries the text passed to `newInstance`.
        data.add(new DescriptionItem(title, true));
        var adapter = new ItemListAdapter(data, null, true);
        binding.recycler.setLayoutManager(new LinearLayoutManager(view.getContext()));
        binding.recycler.setAdapter(adapter);
        if (data.size() == 0) {
            try {
                dismissAllowingStateLoss();
            } catch (Exception e) {
                Logger.logException("BottomSheetDialogDescription", e);
            }
        }
    }
}
