/*
 * Preloads the images of upcoming rows while a RecyclerView list scrolls. attachTo builds a Glide
 * ListPreloader whose model provider returns the item at a position only if it implements
 * ImageRequestProvider, and asks that item for its request. It then registers a scroll listener
 * that passes the visible range to the preloader. Each bind hands the holder's image view to the
 * size provider, so preloads use the size the rows actually show. setAttached(false) removes the
 * listener and drops the preloader, and attachTo calls it first.
 */
package adapters;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.util.ViewPreloadSizeProvider;

import java.util.Collections;
import java.util.List;

import app.tfs.adapter.ItemAdapter;

import provider.ViewProviders;

import recycler.ItemListAdapter;

/**
 * An ItemListAdapter of a fragment's content list that preloads the images of the rows ahead of the
 * scroll, with the fragment's Glide requests, at the size of the image view its rows show.
 */
public class ContentAdapter extends ItemListAdapter {

    private final Fragment fragment;
    private final ViewPreloadSizeProvider<ItemAdapter> preloadSize = new ViewPreloadSizeProvider<>();
    private ListPreloader<ItemAdapter> preloader;
    private RecyclerView recyclerView;

    private final RecyclerView.OnScrollListener preloadListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            // Does nothing until attachTo has made a preloader, or if the list uses another layout
            // manager. visible is the distance from the first to the last visible position: first
            // 10 and last 14 give 4.
            if (preloader != null && view.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
                int first = layoutManager.findFirstVisibleItemPosition();
                int visible = Math.abs(layoutManager.findLastVisibleItemPosition() - first);
                preloader.onScroll(null, first, visible, getItemCount());
            }
        }
    };

    public ContentAdapter(Fragment fragment, List items, boolean stableIds) {
        super(items, null, stableIds);
        this.fragment = fragment;
    }

    /**
     * Preloads the images of up to maxPreload rows ahead while the list scrolls.
     */
    public void attachTo(RecyclerView recyclerView, int maxPreload) {
        // Clears any earlier listener and preloader first, so attaching again leaves no listener
        // behind on the previous list.
        setAttached(false);
        preloader = new ListPreloader<>(Glide.with(fragment), new ListPreloader.PreloadModelProvider<ItemAdapter>() {
            @Override
            public List<ItemAdapter> getPreloadItems(int position) {
                // Out-of-range positions give no item, and items that are not ImageRequestProvider
                // give an empty list, so nothing is preloaded for them.
                ItemAdapter item = position >= 0 && position < getItemCount() ? getItem(position) : null;
                return item instanceof ViewProviders.ImageRequestProvider ? Collections.singletonList(item) : Collections.emptyList();
            }

            @Override
            public RequestBuilder<?> getPreloadRequestBuilder(ItemAdapter item) {
                // Only gets items that getPreloadItems returned, so the cast holds. requireContext
                // throws if the fragment is not attached.
                return ((ViewProviders.ImageRequestProvider) item).buildRequest(fragment.requireContext(), Glide.with(fragment));
            }
        }, preloadSize, maxPreload);
        // Kept so that setAttached can remove the listener from the same list it was added to.
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(preloadListener);
    }

    /**
     * Detached, the adapter stops preloading for the list it was attached to.
     */
    public void setAttached(boolean attached) {
        // setAttached(true) changes nothing; only a detach while a list is attached clears the
        // state.
        if (!attached && recyclerView != null) {
            recyclerView.removeOnScrollListener(preloadListener);
            recyclerView = null;
            preloader = null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (holder instanceof ViewProviders.ViewProvider) {
            View imageView = ((ViewProviders.ViewProvider) holder).getImageView();
            if (imageView != null) {
                // Binding runs first, then this row's image view becomes the view the preload size
                // is measured from.
                preloadSize.setView(imageView);
            }
        }
    }
}
