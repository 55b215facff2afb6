/*
 * Lists tiles from the local database whose download is complete, filtered by the current profile,
 * type, content type, an optional artist and the search text, and pages through them with offset
 * queries built by QueryBuilder. newInstance stores its values both in fields and in the arguments
 * bundle, and readArguments restores them after recreation. The data source runs each page query
 * inside a deferred Single. When play and shuffle buttons are enabled, onPageLoaded gathers every
 * loaded page into one list, and onAction hands that list to the hosting media activity. The list
 * reloads when the pager selects this page and whenever TileEvents reports a change.
 */
package app.tfs.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import recycler.ItemListAdapter;
import app.tfs.api.GsonProvider;
import app.tfs.db.DbMain;
import app.tfs.db.TileSaver;
import app.tfs.model.TfsProfile;
import app.tfs.model.TfsTile;
import app.tfs.web.responses.PagedResponse;
import app.tfs.web.responses.TfsMetadata;
import app.tfs.web.responses.TfsPagination;

import datasource.DataSourceBase;
import datasource.ListDataSource;
import io.reactivex.rxjava3.disposables.Disposable;
import events.TileEvents;
import app.header.ContentItem;
import app.header.PlayShuffleHeaderItem;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import observers.SimpleObserver;
import navigation.ContainerFragment;
import query.QueryBuilder;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import util.Logger;
import util.ListUtils;

import java.util.ArrayList;
import java.util.Locale;

public class DownloadedListFragment extends EndlessListFragment
        implements ContainerFragment.PageSelectionListener, ContentItem.ItemListener, PlayShuffleHeaderItem.ShuffleActionListener {
    private String                      title, type, contentType;
    private boolean                     showPlayAndShuffleButtons;
    /**
     * Optional artist filter. When it is null, rows for every artist are listed and the title gets
     * no suffix.
     */
    private TfsTile                     artist;
    private PlayShuffleHeaderItem       playShuffleItem;
    /**
     * Rows loaded so far, in page order. This list is only maintained while
     * showPlayAndShuffleButtons is set, and it is what play and shuffle send to the player.
     */
    private ArrayList<TfsTile>          tiles;
    /**
     * Pages after the first that have already been appended to tiles, so a page delivered twice is
     * not added twice.
     */
    private ArrayList<Integer>          loadedPages;

    /**
     * Gson writes a null artist as the JSON text null, which reads back as null in readArguments.
     */
    public static DownloadedListFragment newInstance(String title, String type, String contentType, TfsTile artist, boolean showPlayAndShuffleButtons) {
        DownloadedListFragment f = (DownloadedListFragment) new DownloadedListFragment().argsBuilder()
                .putString("title", title).putString("type", type).putString("contentType", contentType)
                .putBoolean("showPlayAndShuffleButtons", showPlayAndShuffleButtons)
                .putString("forArtist", GsonProvider.getGson().toJson(artist)).build();
        f.title = title;
        f.type = type;
        f.contentType = contentType;
        f.showPlayAndShuffleButtons = showPlayAndShuffleButtons;
        f.artist = artist;
        return f;
    }

    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);
        title = args.getString("title");
        type = args.getString("type");
        contentType = args.getString("contentType");
        showPlayAndShuffleButtons = args.getBoolean("showPlayAndShuffleButtons");
        // A non-null artist set by newInstance is kept as it is. Only a recreated instance
        // rebuilds the artist from the JSON argument.
        if (artist == null && args.containsKey("forArtist")) {
            String json = args.getString("forArtist");
            Gson gson = GsonProvider.getGson();
            artist = gson.fromJson(json, TfsTile.class);
        }
    }

    @Override
    protected DataSourceBase<PagedResponse<TfsTile>> createDataSource() {
        final String cacheKey   = "downloaded_list_" + type + "_" + contentType;

        return new ListDataSource<PagedResponse<TfsTile>>(this, cacheKey, TfsTile.class, true) {
            // Totals are computed on the first page and reused for later pages, so the count query
            // runs once per reload rather than once per page.
            private TfsPagination pagination;

            private PagedResponse<TfsTile> queryPage(String search, int page, Integer itemCount, String sort) {
                PagedResponse<TfsTile> response = new PagedResponse<>();
                TfsProfile profile = getApp().getAppState().profile.get();
                // Falls back to -1 when there is no profile or the profile has no id.
                Long profileId = (profile != null && profile.id != null) ? (long)profile.id : -1;
                QueryBuilder builder = new QueryBuilder()
                        .whereLong("profile_id = ?", profileId)
                        .where("type = ?", type)
                        .where("download_status = ?", "complete")
                        .where("content_type = ?", contentType);
                if (artist != null) {
                    builder.whereLong("artist_id = ?", artist.id);
                }
                if (!TextUtils.isEmpty(search)) {
                    // Wraps the term for a substring match, lowercased to compare against the
                    // LOWER() columns. For example, "Rock" becomes "%rock%".
                    search = "%" + search.toLowerCase(Locale.getDefault()) + "%";
                    builder.where("(LOWER(title) like ? OR LOWER(title_hebrew) like ?)", search, search);
                }
                if (pagination == null || page == 1) {
                    // Built from the filters gathered so far, before limit, offset and order are
                    // added, so the count covers every matching row and not just one page.
                    long count = new QueryBuilder(builder)
                            .select("count(_id)")
                            .from(DbMain.TableName.tiles.name())
                            .queryInt(DbMain.getInstance().getDatabase());
                    pagination = new TfsPagination();
                    pagination.total = (int)count;
                    // Rounds up so a partial last page still counts. For example, 1201 rows at 500
                    // per page gives ceil(2.402), which is 3 pages.
                    pagination.totalPages = (int)Math.ceil((float) pagination.total / itemCount);
                }
                if (itemCount != null) {
                    // Pages are 1-based. For example, page 3 at 500 per page skips the first 1000
                    // rows.
                    builder.limit(itemCount).offset((page - 1) * itemCount);
                }
                // The sort keys "new", "newest" and "latest" put the most recent download first.
                // Every other key, "alpha" included, sorts by title.
                if ("new".equals(sort) || "newest".equals(sort) || "latest".equals(sort)) {
                    builder.orderByDesc("download_date");
                } else {
                    builder.orderBy("title");
                }
                response.data = DbMain.TableName.tiles.getInfo().query(TfsTile.class, requireContext(), builder);
                response.meta = new TfsMetadata();
                response.meta.pagination = new TfsPagination();
                response.meta.pagination.total = pagination.total;
                response.meta.pagination.totalPages = pagination.totalPages;
                response.meta.pagination.currentPage = page;
                response.meta.pagination.perPage = itemCount;
                // Holds the number of rows on this page, which can be below perPage on the last
                // page.
                response.meta.pagination.count = response.data.size();
                return response;
            }

            @Override
            public PagedResponse<TfsTile> transform(PagedResponse<TfsTile> response) {
                // Each page's rows are passed to TileSaver.updateFileInfoList before the response
                // moves on.
                new TileSaver(DownloadedListFragment.this.getContext()).updateFileInfoList(response.data);
                return response;
            }

            @Override
            protected boolean onPageLoaded(Context context, DataSourceBase.PageResult<PagedResponse<TfsTile>> result) {
                boolean handled = super.onPageLoaded(context, result);
                if (showPlayAndShuffleButtons) {
                    // Page 1 starts over. tiles takes the page-1 list itself, so later pages are
                    // appended to that same list, and the page record is cleared.
                    if (result.page == 1) {
                        tiles = result.data.data;
                        loadedPages = new ArrayList<>();
                    } else {
                        if (!loadedPages.contains(result.page)) {
                            loadedPages.add(result.page);
                            tiles.addAll(result.data.data);
                        }
                    }
                }
                return handled;
            }

            @Override
            public Single<PagedResponse<TfsTile>> fetchPage(int page, Integer itemCount) {
                // Sort and search are read when the page is requested. The database query itself
                // runs only when the Single is subscribed.
                String sort = viewModel.getSortKey();
                String search = viewModel.getSearchText();
                return Single.fromCallable(() -> queryPage(search, page, itemCount, sort));
            }

            @Override
            protected boolean isCacheable() { return false; }

        }.configure(false);
    }

    @Override
    public String getScreenName() {
        return "FragmentDownloadedList";
    }

    @Override
    public String getTitle(Context ctx) {
        // Falls back to the arguments bundle when the field has not been set yet.
        String title = this.title == null ? (String) ListUtils.getArgument(getArguments(), "title") : this.title;
        // With an artist filter, the title reads "<title> - <artist title>".
        if (artist != null) title += " - " + artist.getTitle();
        return title;
    }

    @Override
    public void onPageSelected() {
        Logger.debug("FragmentDownloadedList", "FragmentDownloadedList selected by pager");
        // Reloads whenever the pager brings this page into view, so downloads finished elsewhere
        // appear.
        loadData(false, false);
    }

    @Override
    public void onAction(boolean shuffle, int startPos) {
        // Plays the accumulated tiles from startPos, with shuffle as requested. Nothing happens
        // unless the host is a MediaActivityBase.
        FragmentActivity a = getActivity();
        if (a instanceof app.tfs.activity.MediaActivityBase) {
            ((app.tfs.activity.MediaActivityBase)a).playMediaList(tiles, true, shuffle, false, false, startPos);
        }
    }

    @Override
    public void onItemClick(ContentItem item, int position) {
        // With play buttons shown, tapping a row starts playback of the whole list at that
        // position instead of the default item action.
        if (showPlayAndShuffleButtons) {
            onAction(false, position);
        } else {
            super.onItemClick(item, position);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each change event reloads the list on the main thread. The subscription is registered
        // through addDisposable.
        TileEvents.observeChanges()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(Boolean event) {
                loadData(false, false);
            }
        });
    }

    @Override
    protected void onAdapterCreated(ItemListAdapter adapter) {
        super.onAdapterCreated(adapter);
        if (showPlayAndShuffleButtons) {
            // The header item is created once and then reused, with only its count refreshed, each
            // time an adapter is created. The count is 0 before any page has loaded.
            if (playShuffleItem == null) {
                playShuffleItem = new PlayShuffleHeaderItem("play_shuffle", tiles != null ? tiles.size() : 0, this);
            } else {
                playShuffleItem.setShuffleCount(tiles != null ? tiles.size() : 0);
            }
            adapter.addScrollableHeader(playShuffleItem);
        }
    }

    @Override
    protected ListOptions createOptions() {
        // Options are keyed per type, so each type keeps its own list settings.
        ListOptions options = new ListOptions("FragmentDownloadedList_" + type);
        options.defaultSort = "alpha";
        options.alphaSortEnabled = true;
        options.hasViewToggle = true;
        options.viewToggleVisible = true;
        options.rememberViewMode = false;
        options.listSpanCount = 2;
        options.gridSpanCount = 0;
        options.libraryList = false;
        options.gridEnabled = true;
        options.sortKeys = new String[] { "alpha", "new" };
        options.pageSize = 500;

        // Artist lists get a one-column grid, and content lists hide the view toggle.
        if (ListUtils.areEqual(type, "artist")) {
            options.gridSpanCount = 1;
        } else if (ListUtils.areEqual(type, "content")) {
            options.viewToggleVisible = false;
        }
        return options;
    }
}
