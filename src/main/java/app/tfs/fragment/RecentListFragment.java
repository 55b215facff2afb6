/*
 * Lists recently used items of one content type, fetched from the API page by page. Each page is
 * saved through TileSaver before it is shown, and the data source reports itself as cacheable
 * under a key for the content type.
 */
package app.tfs.fragment;

import android.content.Context;
import android.os.Bundle;

import app.tfs.api.ApiClient;
import app.tfs.db.TileSaver;
import app.tfs.model.TfsTile;
import app.tfs.web.responses.PagedResponse;

import datasource.DataSourceBase;
import datasource.ListDataSource;
import io.reactivex.rxjava3.core.Single;

import util.ListUtils;

public class RecentListFragment extends EndlessListFragment {
    private String                      title;
    private String                      contentType;

    public static RecentListFragment newInstance(String title, String cType) {
        return (RecentListFragment) new RecentListFragment().argsBuilder()
                .putString("title", title).putString("contentType", cType).build();
    }

    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);
        title = args.getString("title");
        contentType = args.getString("contentType");
    }

    @Override
    protected DataSourceBase<PagedResponse<TfsTile>> createDataSource() {
        final String cacheKey   = "content_item_recent_" + contentType;
        // The cache key depends only on the content type, so the same key is used whatever search
        // text is entered.
        return new ListDataSource<PagedResponse<TfsTile>>(getHostActivity(), cacheKey, TfsTile.class, true) {

            @Override
            public PagedResponse<TfsTile> transform(PagedResponse<TfsTile> response) {
                new TileSaver(RecentListFragment.this.getContext()).saveTiles(response.data);
                return response;
            }

            @Override
            public Single<PagedResponse<TfsTile>> fetchPage(int page, Integer itemCount) {
                // The current search text is read on each page request and sent with the page
                // number and page size.
                String search = viewModel.getSearchText();
                return ApiClient.getApi(RecentListFragment.this.getHostActivity())
                        .getRecentItems(contentType, page, itemCount, search, 1);
            }

            @Override
            protected boolean isCacheable() {
                return true;
            }

        }.configure(false);
    }

    @Override
    public String getScreenName() {
        return "FragmentContentRecentList";
    }

    @Override
    public String getTitle(Context ctx) {
        // Falls back to the arguments bundle when the field has not been set yet.
        return title == null ? (String) ListUtils.getArgument(getArguments(), "title") : title;
    }

    @Override
    protected ListOptions createOptions() {
        ListOptions options = new ListOptions("FragmentContentRecentList");
        // Offers a single sort key, "recent", which is also the default.
        options.defaultSort = "recent";
        options.sortKeys = new String[] { "recent" };
        options.alphaSortEnabled = true;
        options.hasViewToggle = true;
        options.viewToggleVisible = false;
        options.rememberViewMode = false;
        options.listSpanCount = 2;
        options.gridSpanCount = 0;
        options.libraryList = false;
        options.gridEnabled = false;
        return options;
    }
}
