/*
 * Shows an endlessly paged list of category tiles for one content type, optionally limited to the
 * children of a parent category. Values passed to newInstance are stored as arguments and read
 * back in readArguments. createDataSource then builds a data source whose cache name, request and
 * cacheability depend on those values and on the sort key and search text held by the view model.
 * Each fetched page is saved locally before it is returned.
 */
package app.tfs.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.tfs.api.ApiClient;
import app.tfs.db.TileSaver;
import app.tfs.model.TfsTile;
import app.tfs.web.responses.PagedResponse;

import io.reactivex.rxjava3.core.Single;

import navigation.NavigableFragment;

import datasource.DataSourceBase;
import datasource.ListDataSource;

import util.ListUtils;

public class CategoryListFragment extends EndlessListFragment {
    /**
     * -1 means no parent; only values above zero are sent to the server or added to the cache
     * name, so 0 also counts as none.
     */
    private int parentId = -1;
    private String title;
    private String contentType;
    private String sort;

    /**
     * parentId is written only when non-null, which leaves the -1 default in place when
     * readArguments runs.
     */
    public static CategoryListFragment newInstance(String title, String contentType, String sort, Integer parentId) {
        navigation.args.ArgsBuilder builder = new CategoryListFragment().argsBuilder().putString("title", title).putString("contentType", contentType).putString("sort", sort);
        if (parentId != null) {
            builder.putInt("parentId", parentId.intValue());
        }

        return (CategoryListFragment) builder.build();
    }

    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);
        this.title = args.getString("title");
        this.contentType = args.getString("contentType");
        this.sort = args.getString("sort");
        if (args.containsKey("parentId")) {
            this.parentId = args.getInt("parentId", -1);
        }

    }

    @Override
    protected DataSourceBase createDataSource() {
        // With contentType "music", sort "popular" and parentId 12, the name is
        // "category_list_music_popular_12"; without a parent the last part is omitted.
        String name = "category_list_" + this.contentType + "_" + this.sort;
        if (this.parentId > 0) {
            name = name + "_" + this.parentId;
        }

        return new ListDataSource(this.getHostActivity(), name, TfsTile.class, true) {
            @Override
            public Object transform(Object response) {
                    return store((PagedResponse) response);
                }

                // Saves the tiles of each page, then returns the response unchanged.
                public PagedResponse store(PagedResponse response) {
                    (new TileSaver(CategoryListFragment.this.getContext())).saveTiles(response.data);
                    return response;
                }

            @Override
            public Single fetchPage(int page, Integer pageSize) {
                // Sort and search text are read per page, so every page uses the current values.
                String sortKey = CategoryListFragment.this.viewModel.getSortKey();
                String searchText = CategoryListFragment.this.viewModel.getSearchText();
                return ApiClient.getApi(CategoryListFragment.this.getHostActivity())
                        .categoryList(CategoryListFragment.this.contentType, page, pageSize, sortKey, searchText, null, CategoryListFragment.this.parentId > 0 ? Integer.valueOf(CategoryListFragment.this.parentId) : null);
            }

            @Override
            protected boolean isCacheable() {
                // Both values are read at call time, so with a default sort of "popular",
                // switching to "alpha" or typing any search text makes this return false.
                String sortKey = CategoryListFragment.this.viewModel.getSortKey();
                String searchText = CategoryListFragment.this.viewModel.getSearchText();
                // Local-only holds only when the sort applies to the current sort key and no search text
                // is set.
                return ListUtils.areEqual(CategoryListFragment.this.sort, sortKey) && TextUtils.isEmpty(searchText);
            }
        };
    }

    @Override
    public String getTitle(Context context) {
        return this.title == null ? (String) ListUtils.getArgument(this.getArguments(), "title") : this.title;
    }

    @Override
    protected ListOptions createOptions() {
        // Grid mode, the view toggle and alphabetical sort are all disabled, yet "alpha" and
        // "popular" are still offered as sort keys, starting from the sort given in the arguments.
        ListOptions options = new ListOptions("FragmentCategoryList");
        options.defaultSort = this.sort;
        options.alphaSortEnabled = false;
        options.hasViewToggle = false;
        options.viewToggleVisible = true;
        options.rememberViewMode = true;
        options.listSpanCount = 2;
        options.gridSpanCount = 4;
        options.libraryList = false;
        options.gridEnabled = false;
        options.sortKeys = new String[]{"alpha", "popular"};
        return options;
    }

    @Override
    public String getScreenName() {
        return "FragmentCategoryList";
    }
}
