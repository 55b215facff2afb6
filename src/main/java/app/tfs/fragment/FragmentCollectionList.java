/*
 * Shows a paged, sortable list of collections filtered by content type and, optionally, by
 * category, artist, featured artist or library membership. newInstance writes only the filters
 * that are present, and readArguments reads each optional key only if it exists, so absent filters
 * stay null. The data source builds its cache key from those filters, fetches each page using the
 * view model's current sort and search, and saves the returned tiles. createOptions sets up the
 * list, and onAdapterCreated adds a "see more by" header for library lists tied to an artist.
 */
package app.tfs.fragment;

import util.ListUtils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.header.ContentHeaderButtonItem;
import app.tfs.R;
import app.tfs.db.TileSaver;
import app.tfs.model.TfsTile;
import app.tfs.web.responses.PagedResponse;

import app.tfs.api.ApiClient;
import io.reactivex.rxjava3.core.Single;
import app.tfs.menu.AppUtil;
import app.tfs.menu.PlaceholderTemplate;
import navigation.NavigableFragment;
import datasource.DataSourceBase;
import datasource.ListDataSource;
import recycler.ItemListAdapter;

public class FragmentCollectionList extends EndlessListFragment {
    private String contentType, sort, artistName, title;
    private boolean supportSortChange;
    private Long categoryId, artistId, featuredArtistId;
    private Boolean inLibrary;

    /**
     * Reopens the same artist with the current sort and no library filter. Because false is never
     * stored, the new instance reads inLibrary as null rather than false.
     */
    private void onArtistSeeMore(String title, View v) {
        navigateTo(FragmentCollectionList.newInstance(
                title,       // title
                contentType,  // contentType
                sort,    // sort
                null,        // categoryId
                artistId,        // artistId
                artistName,      // artistName
                null,            // featuredArtistId
                false,       // inLibrary
                true));        // supportSortChange
    }

    public static FragmentCollectionList newInstance(
            String title,
            String contentType,
            String sort,
            Long categoryId,
            Long artistId,
            String artistName,
            Long featuredArtistId,
            Boolean inLibrary,
            boolean supportSortChange) {
        navigation.args.ArgsBuilder builder = new FragmentCollectionList().argsBuilder()
                .putString("title", title)
                .putString("contentType", contentType)
                .putString("sort", sort)
                .putBoolean("supportSortChange", supportSortChange);
        // Only true is stored, so false and null both leave the key out, and readArguments then
        // leaves inLibrary null.
        if (null != inLibrary && inLibrary)
            builder.putBoolean("library", inLibrary);
        if (null != categoryId)
            builder.putLong("category_id", categoryId);
        // artist_name is stored only together with artist_id. Without an artist id, readArguments
        // sets artistName to null.
        if (null != artistId) {
            builder.putLong("artist_id", artistId);
            builder.putString("artist_name", artistName);
        }
        if (null != featuredArtistId)
            builder.putLong("featured_artist_id", featuredArtistId);
        return (FragmentCollectionList) builder.build();
    }

    @Override
    protected void readArguments(Bundle state) {
        super.readArguments(state);

        title = state.getString("title");
        contentType = state.getString("contentType");
        sort = state.getString("sort");
        artistName = state.getString("artist_name");
        // Optional keys are read only when present, so missing filters stay null instead of taking
        // getBoolean's false or getLong's 0.
        if (state.containsKey("library")) {
            inLibrary = state.getBoolean("library");
        }

        supportSortChange = state.getBoolean("supportSortChange");
        if (state.containsKey("category_id")) {
            categoryId = state.getLong("category_id");
        }
        if (state.containsKey("artist_id")) {
            artistId = state.getLong("artist_id");
        }
        if (state.containsKey("featured_artist_id")) {
            featuredArtistId = state.getLong("featured_artist_id");
        }
    }

    @Override
    protected DataSourceBase createDataSource() {
        // Null filters appear as the text "null". For example, an album list sorted by popular for
        // artist 42 gets the key "collection_list_album_popular_null_42_null_null".
        String cacheKey = "collection_list_" + contentType + "_" + sort + "_" +
                categoryId + "_" + artistId + "_" + featuredArtistId + "_" + inLibrary;

        return new ListDataSource(getOwner(), cacheKey, TfsTile.class, true) {


            @Override
            public Object transform(Object response) {
                return saveResponse((PagedResponse) response);
            }

            public PagedResponse saveResponse(PagedResponse result) {
                // Saves every tile of the fetched page before the response is handed on.
                new TileSaver(FragmentCollectionList.this.getContext()).saveTiles(result.data);
                return result;
            }

            @Override
            public Single fetchPage(int pageToLoad, Integer pageSize) {
                // The sort and search come from the view model; the sort field is only the default.
                String sortKey = viewModel.getSortKey();
                String searchText = viewModel.getSearchText();

                // The page number and size are passed through unchanged. The remaining filters
                // come from the arguments read in readArguments.
                return ApiClient.getApiForFragment(FragmentCollectionList.this.getOwner())
                        .getCollections(contentType,
                                pageToLoad,
                                pageSize,
                                sortKey,
                                searchText,
                                categoryId,
                                artistId,
                                featuredArtistId,
                                AppUtil.booleanToInteger(inLibrary),
                                0,
                                null);
            }

            // true while the list shows the fragment's own sort without a search
            @Override
            protected boolean isCacheable() {
                String sortKey = viewModel.getSortKey();
                String searchText = viewModel.getSearchText();
                return ListUtils.areEqual(sort, sortKey) &&
                        TextUtils.isEmpty(searchText);
            }
        };
    }

    @Override
    protected void onAdapterCreated(ItemListAdapter adapter) {
        super.onAdapterCreated(adapter);

        // A fresh options object is built here only to read libraryList.
        ListOptions options = createOptions();

        // libraryList is true only for library lists, so the see-more header needs both a library
        // list and an artist.
        if (options.libraryList && null != artistId) {
            String seeMoreText = new PlaceholderTemplate(requireContext(), R.string.see_more_by_x)
                    .addPlaceholder("X", artistName)
                    .render();
            adapter.addScrollableHeader(new ContentHeaderButtonItem(seeMoreText)
                    .setIconResource(R.drawable.artist_music)
                    .setOnClickListener(v -> onArtistSeeMore(seeMoreText, v)));
        }
    }

    @Override
    protected ListOptions createOptions() {
        ListOptions options = new ListOptions("FragmentCollectionList");
        // The argument's sort becomes the default, which isCacheable compares against the view
        // model's current sort.
        options.defaultSort = sort;
        options.alphaSortEnabled = true;
        options.hasViewToggle = true;
        options.viewToggleVisible = true;
        options.rememberViewMode = true;
        options.listSpanCount = 2;
        options.gridSpanCount = 0;
        options.libraryList = ListUtils.isTrue(this.inLibrary);
        options.gridEnabled = false;
        // Without sort change support no sort keys are set, so the list stays on its default sort.
        if (supportSortChange)
            options.sortKeys = new String[]{"alpha", "popular", "release"};
        return options;
    }

    @Override
    public String getTitle(Context context) {
        // Falls back to the "title" argument while the field has not been read yet.
        return title == null ? (String) ListUtils.getArgument(getArguments(), "title") : title;
    }

    @Override
    public String getScreenName() {
        return "FragmentCollectionList";
    }
}
