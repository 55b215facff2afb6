/*
 * Shows a paged list of playlist tiles, either fetched from the server or read from the local
 * tiles table, and also works as a picker for adding one tile to a playlist. newInstance packs the
 * filters into the fragment arguments and readArguments unpacks them. createDataSource then builds
 * a ListDataSource whose fetchPage calls the API when online and loadPage otherwise, and it saves
 * every fetched page through TileSaver before display. When tileToAdd is set, tapping a playlist
 * or using the header button goes through addTileToPlaylist, which runs the blocking calls of
 * createPlaylist on an IO thread. The pagination field carries the row count from one loadPage
 * call to the next.
 */
package app.tfs.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.header.ContentHeaderButtonItem;
import app.header.ContentItem;
import app.tfs.AppResources;
import app.tfs.activity.MediaActivityBase;
import app.tfs.api.ApiClient;
import app.tfs.api.GsonProvider;
import app.tfs.db.DbMain;
import app.tfs.db.TileSaver;
import app.tfs.menu.AppUtil;
import app.tfs.menu.PlaceholderTemplate;
import app.tfs.model.TfsProfile;
import app.tfs.model.TfsTile;
import app.tfs.web.error.ApiError;
import app.tfs.web.responses.PagedResponse;
import app.tfs.web.responses.TfsMetadata;
import app.tfs.web.responses.TfsPagination;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;

import navigation.NavigableFragment;

import query.QueryBuilder;

import datasource.DataSourceBase;
import datasource.ListDataSource;

import util.ListUtils;
import util.Logger;

import recycler.ItemListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

public class PlaylistListFragment extends EndlessListFragment {

    private String title;
    private String contentType;
    private String sort;
    private boolean supportSortChange;
    private boolean online;
    /**
     * Null means the filter is unset. newInstance stores these only when true and readArguments
     * reads them only when present, so after the arguments round trip each one is either null or
     * true.
     */
    private Boolean library;
    private Boolean mine;
    private Boolean isPublic;
    private Long categoryId;
    /**
     * Holds the total and page count from the last count query in loadPage, reused for pages after
     * the first.
     */
    private TfsPagination pagination;
    private boolean fromBottomSheet;
    /**
     * When non-null the fragment is in picking mode: taps add this tile instead of opening the
     * playlist, and item menus are suppressed.
     */
    private TfsTile tileToAdd;
    /**
     * Built once and reused, then added as a header to each new adapter in onAdapterCreated.
     */
    private ContentHeaderButtonItem createButton;

    public static PlaylistListFragment newInstance(final String title,
                                                   final String contentType, final String sort,
                                                   final Long categoryId,
                                                   final Boolean isPublic, final Boolean library,
                                                   final Boolean mine,
                                                   TfsTile tileToAdd,
                                                   boolean supportSortChange,
                                                   boolean online,
                                                   boolean fromBottomSheet) {
        // Required values are always stored. Optional ones are stored only when non-null or true,
        // so passing false is the same as leaving them out, and the tile to add travels as Gson
        // JSON.
        navigation.args.ArgsBuilder b = new PlaylistListFragment()
                .argsBuilder()
                .putString("title", title)
                .putString("contentType", contentType)
                .putString("sort", sort)
                .putBoolean("supportSortChange", supportSortChange)
                .putBoolean("online", online)
                .putBoolean("fromBottomSheet", fromBottomSheet);
        if (categoryId != null) {
            b.putLong("category_id", categoryId);
        }
        if (isPublic != null && isPublic) {
            b.putBoolean("is_public", isPublic);
        }
        if (tileToAdd != null) {
            String json = GsonProvider.getGson().toJson(tileToAdd);
            b.putString("addingToPlaylist", json);
        }
        if (library != null && library) {
            b.putBoolean("library", library);
        }
        if (mine != null && mine) {
            b.putBoolean("mine", mine);
        }
        return (PlaylistListFragment) b.build();
    }

    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);
        title = args.getString("title");
        contentType = args.getString("contentType");
        sort = args.getString("sort");
        supportSortChange = args.getBoolean("supportSortChange");
        online = args.getBoolean("online");
        fromBottomSheet = args.getBoolean("fromBottomSheet");
        if (args.containsKey("category_id")) {
            categoryId = args.getLong("category_id");
        }
        if (args.containsKey("is_public")) {
            isPublic = args.getBoolean("is_public", false);
        }
        if (args.containsKey("library")) {
            library = args.getBoolean("library", false);
        }
        if (args.containsKey("mine")) {
            mine = args.getBoolean("mine", false);
        }
        if (args.containsKey("addingToPlaylist")) {
            String json = args.getString("addingToPlaylist", null);
            if (json != null) {
                tileToAdd = GsonProvider.getGson().fromJson(json, TfsTile.class);
            }
        }
    }

    @Override
    protected DataSourceBase createDataSource() {
        // The key holds every filter, so each combination gets its own data source key, and nulls
        // appear as text. Example: "music", "alpha" and no other filters give
        // "playlist_list_music_alpha_null_null_null_null".
        String key = "playlist_list" + "_" + contentType
                + "_" + sort + "_" + categoryId + "_" + isPublic + "_" + library + "_" + mine;
        return new ListDataSource(getOwner(), key, TfsTile.class, true) {

            @Override
            public Object transform(Object response) {
                return saveAndReturn((PagedResponse<TfsTile>) response);
            }

            public PagedResponse saveAndReturn(PagedResponse paged) {
                TileSaver saver = new TileSaver(PlaylistListFragment.this.getContext());
                saver.saveTiles(paged.data);
                return paged;
            }

            @Override
            public Single fetchPage(int page, Integer perPage) {
                String sortVal = PlaylistListFragment.this.viewModel.getSortKey();
                String query = PlaylistListFragment.this.viewModel.getSearchText();
                if (PlaylistListFragment.this.online) {
                    return ApiClient.getApiForFragment(PlaylistListFragment.this.getOwner()).getPlaylists(contentType, page, perPage, sortVal, query, categoryId,
                            AppUtil.booleanToInteger(isPublic), AppUtil.booleanToInteger(library),
                            AppUtil.booleanToInteger(mine));
                }
                return PlaylistListFragment.this.playlistsObservable(sortVal, query, page, perPage);
            }

            @Override
            protected boolean isCacheable() {
                if (!PlaylistListFragment.this.online) {
                    return false;
                }
                String sortVal = PlaylistListFragment.this.viewModel.getSortKey();
                String query = PlaylistListFragment.this.viewModel.getSearchText();
                return ListUtils.areEqual(PlaylistListFragment.this.sort, sortVal) && TextUtils.isEmpty(query);
            }
        };
    }

    /**
     * No scheduler is set here, so loadPage runs on whatever thread the subscriber uses.
     */
    private Single playlistsObservable(String sort, String text, int page, Integer perPage) {
        return Single.fromCallable(() -> loadPage(text, page, perPage, sort));
    }

    /**
     * The content type starts as the fragment's type and is replaced by the target playlist's type
     * when its content_type field is non-empty, with "music" as the last fallback. A null item
     * means a new playlist named title is created instead of adding to an existing one.
     */
    private void addTileToPlaylist(TfsTile addedTile, final ContentItem item, String title) {
        String type = contentType;
        TfsTile targetPlaylist = null;
        if (item instanceof TfsTile) {
            targetPlaylist = (TfsTile) item;
        }
        if (targetPlaylist != null && !TextUtils.isEmpty(targetPlaylist.content_type)) {
            type = targetPlaylist.getContentType();
        }
        if (TextUtils.isEmpty(type)) {
            type = "music";
        }
        // Effectively final copies are needed because the lambda below captures them.
        String contentType = type;
        TfsTile finalTarget = targetPlaylist;
        // createPlaylist blocks on network calls, so it runs on the IO scheduler and its result is
        // delivered on the main thread.
        Single.fromCallable(() -> createPlaylist(addedTile, finalTarget, contentType, title))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<TfsTile>() {
                    @Override
                    public void onSuccess(TfsTile tile) {
                        setProgressVisible(false);
                        // In picking mode the user sees a toast naming the playlist, the playback
                        // UI refreshes when opened from the bottom sheet, and the list reloads
                        // with true instead of false.
                        if (tileToAdd != null) {
                            releaseAdapter();
                            PlaceholderTemplate t = new PlaceholderTemplate(requireContext(), AppResources.Strings.added_to_x)
                                    .addPlaceholder("X", "\"" + tile.getTitle() + "\"");
                            Toast.makeText(requireContext(), t.render(), Toast.LENGTH_SHORT).show();
                            if (fromBottomSheet) {
                                FragmentActivity a = getActivity();
                                if (a instanceof MediaActivityBase) {
                                    ((MediaActivityBase) a).updatePlaybackUi();
                                }
                            }
                            loadData(true, false);
                        } else {
                            loadData(false, false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Progress turned on in onSubscribe is turned off on both success and
                        // error.
                        setProgressVisible(false);
                        Logger.error("FragmentPlaylistList", e);
                        new ApiError(e).handleAndShowDialog(PlaylistListFragment.this);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        setProgressVisible(true);
                    }
                });
    }

    private void showCreatePlaylistDialog() {
        // The dialog's entered name goes to createPlaylistNamed.
        new CreatePlaylistDialog()
                .setListener(this::createPlaylistNamed)
                .show(this);
    }

    /**
     * Passing a null target makes createPlaylist create a new playlist, which is empty when
     * tileToAdd is null.
     */
    private void createPlaylistNamed(String title) {
        addTileToPlaylist(tileToAdd, null, title);
    }

    /**
     * Blocking, so it must not run on the main thread. A playlist or collection contributes its
     * contents, loading the full tile when they are missing. A content tile contributes itself,
     * and any other type or a null tile contributes nothing. contentIds then stays null, as it
     * does for an empty collection.
     */
    private TfsTile createPlaylist(TfsTile addedTile, TfsTile targetPlaylist, String contentType, String title) {
        List<TfsTile> contents = null;
        ArrayList<Long> contentIds = null;
        if (addedTile == null) { // create empty playlist
            Logger.debug("FragmentPlaylistList", "Creating empty playlist");
        } else {
            if ("playlist".equals(addedTile.type) || "collection".equals(addedTile.type)) {
                contents = addedTile.contents;
                if (contents == null) {
                    Context context = getContext();
                    // If the fragment is detached the context is null, contents stay null, and the
                    // request goes out with no ids.
                    if (context != null) {
                        contents = ((TfsTile) MediaActivityBase.loadTileAsync(context, addedTile, !online, false).
                                blockingGet()).contents;
                    }
                }
            } else if ("content".equals(addedTile.type)) {
                contents = new ArrayList<>();
                contents.add(addedTile);
            }
        }
        if (contents != null && !contents.isEmpty()) {
            contentIds = new ArrayList<>(contents.size());
            for (TfsTile t : contents) {
                contentIds.add(t.id);
            }
        }
        // An existing target gets the ids appended via addToPlaylist; otherwise a playlist is
        // created with the given title.
        if (targetPlaylist != null) {
            return ApiClient.getApi(requireContext()).addToPlaylist(contentType,
                    targetPlaylist.id, contentIds, 0).blockingGet();
        }
        return ApiClient.getApi(requireContext()).createPlaylist(contentType, title, contentIds)
                .blockingGet();
    }

    @Override
    public void onItemMenuClick(ContentItem item, int position) {
        if (this.tileToAdd != null) {
            return;
        }
        super.onItemMenuClick(item, position);
    }

    @Override
    public void onItemClick(ContentItem item, int position) {
        if (this.tileToAdd != null) {
            addTileToPlaylist(tileToAdd, item, null);
            return;
        }
        super.onItemClick(item, position);
    }

    @Override
    public String getTitle(Context context) {
        if (this.title == null) {
            return (String) ListUtils.getArgument(getArguments(), "title");
        }
        return this.title;
    }

    /**
     * Offline counterpart of the API call: it queries the local tiles table for the current
     * profile's playlists, with -1 as the profile id when there is no profile or id. The search is
     * a lower-cased substring match on title using the default locale, and mine and library become
     * 0/1 conditions only when non-null.
     */
    private PagedResponse loadPage(String query, int page, Integer pageLen, String sort) {
        PagedResponse paged = new PagedResponse();
        TfsProfile profile = getApp().getAppState().profile.get();
        long profileId = -1;
        if (profile != null && profile.id != null) {
            profileId = profile.id;
        }
        QueryBuilder q = new QueryBuilder()
                .where("profile_id = ?", profileId)
                .where("type = ?", "playlist");

        if (!TextUtils.isEmpty(query)) {
            String text = query;
            String textLower = text.toLowerCase(Locale.getDefault());
            q.where("LOWER(title) like ?", "%"+textLower+"%");
        }
        if (this.mine != null) {
            q.whereInt("mine = ?", this.mine ? 1 : 0);
        }

        if (library != null) {
            q.whereInt("in_library = ?", library ? 1 : 0);
        }

        // The total is counted only for page 1 or when there is no pagination yet, and reused for
        // later pages. Example: 45 rows at 20 per page gives 3 pages; with no page size, 1 page.
        if (this.pagination == null || page == 1) {
            int total = new QueryBuilder(q)
                    .select("count(_id)")
                    .from(DbMain.TableName.tiles.name())
                    .queryInt(DbMain.getInstance().getDatabase());
            pagination = new TfsPagination();
            pagination.total = total;
            pagination.totalPages = pageLen == null ? 1 : (int) Math.ceil(((float) total) / pageLen);
        }

        if (pageLen != null) {
            // Pages are 1-based: page 3 at 20 per page gives offset 40. Without a page size every
            // matching row is returned.
            q.limit(pageLen).offset((page - 1) * pageLen);
        }

        // "new", "latest" and "newest" order by download date, newest first; any other value,
        // including "alpha", orders by title.
        if("new".equals(sort) || "latest".equals(sort) || "newest".equals(sort)){
            q.orderByDesc("download_date");
        } else {
            q.orderBy("title");
        }

        // The page metadata copies the shared totals and adds this page's own figures. For 45 rows
        // at 20 per page, page 3 reports currentPage 3, totalPages 3 and count 5.
        paged.data = DbMain.TableName.tiles.getInfo().query(TfsTile.class, requireContext(), q);
        paged.meta = new TfsMetadata();
        paged.meta.pagination = new TfsPagination();
        paged.meta.pagination.total = pagination.total;
        paged.meta.pagination.totalPages = pagination.totalPages;
        paged.meta.pagination.currentPage = page;
        paged.meta.pagination.perPage = pageLen;
        paged.meta.pagination.count = paged.data.size();
        return paged;
    }

    @Override
    protected void onAdapterCreated(ItemListAdapter adapter) {
        super.onAdapterCreated(adapter);
        if (tileToAdd != null || ListUtils.isTrue(mine) || ListUtils.isTrue(library)) {
            if (createButton == null) {
                createButton = new ContentHeaderButtonItem(
                        AppResources.Strings.create_new_playlist)
                        .setIconResource(AppResources.Drawable.add)
                        .setOnClickListener(v -> onCreateClick(v));
            }
            adapter.addScrollableHeader(createButton);
        }
    }

    private void onCreateClick(View button) {
        showCreatePlaylistDialog();
    }

    @Override
    protected ListOptions createOptions() {
        // The options key combines the screen name with the three Boolean filters, for example
        // "FragmentPlaylistListnulltruenull", so each filter combination gets a distinct key.
        ListOptions o = new ListOptions(getScreenName() + library + mine + isPublic);
        o.defaultSort = sort;
        o.alphaSortEnabled = true;
        o.hasViewToggle = true;
        o.viewToggleVisible = true;
        o.rememberViewMode = true;
        o.listSpanCount = 2;
        o.gridSpanCount = 0;
        o.libraryList = ListUtils.isTrue(library) || ListUtils.isTrue(mine);
        // The grid view is offered only for offline lists.
        o.gridEnabled = !this.online;
        // Public lists sort by alpha or popular and other lists by alpha or latest. Without
        // supportSortChange no sort keys are set.
        if (supportSortChange) {
            if (ListUtils.isTrue(isPublic)) {
                o.sortKeys = new String[]{"alpha", "popular"};
            } else {
                o.sortKeys = new String[]{"alpha", "latest"};
            }
        }
        return o;
    }

    @Override
    public String getScreenName() {
        return "FragmentPlaylistList";
    }

}
