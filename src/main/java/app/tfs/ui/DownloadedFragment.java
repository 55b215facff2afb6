/*
 * Shows a downloads menu for one content type, optionally narrowed to one artist. The menu has
 * per-section counts of completed downloads and, at top level, the most recent downloaded
 * playlists and collections. loadData runs loadCounts on an IO thread. showMenu then turns the
 * counts into menu rows and recent tiles, and showItems puts them in a two-column grid. Counts
 * reload when the view is created, when the pager selects the page, on pull-to-refresh and on
 * every tile change event. contentType and artist come from the arguments, so the screen can be
 * rebuilt after recreation.
 */
package app.tfs.ui;

import navigation.ContainerFragment;

import query.QueryBuilder;

import recycler.ItemListAdapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.tfs.AppResources.Dimen;
import app.tfs.AppResources.Drawable;
import app.tfs.AppResources.Layout;
import app.tfs.AppResources.Strings;
import app.tfs.db.DbMain;
import app.tfs.fragment.DownloadedListFragment;
import app.tfs.model.ContextMenuItem;
import app.tfs.model.TfsProfile;
import app.tfs.model.TfsTile;
import app.tfs.web.error.ApiError;

import app.tfs.api.GsonProvider;

import databinding.FragmentDownloadedBinding;

import events.TileEvents;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;

import io.reactivex.rxjava3.disposables.Disposable;

import app.tfs.menu.TileContextMenu;
import app.tfs.menu.TileNavigator;

import app.header.ContentItem;
import app.header.ContextMenuEntry;
import app.header.SquarePhotoItem;
import app.header.TextHeaderItem;

import observers.SimpleObserver;

import util.Logger;

import java.util.ArrayList;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class DownloadedFragment extends ToolbarBaseFragment implements ContainerFragment.PageSelectionListener, ContentItem.ItemListener {
    /**
     * Non-null only between onCreateView and onDestroyView; the loadData callbacks use it to stop
     * the refresh spinner.
     */
    private FragmentDownloadedBinding binding;
    /**
     * Taken from the contentType argument. Every count query filters on it, and the value
     * "podcast" switches the menu labels and icons.
     */
    private String contentType;
    /**
     * When set, counts are limited to this artist's tiles, and the artist, playlist and recent
     * sections are left out.
     */
    private TfsTile artist;
    /**
     * Kept across view recreation so onViewCreated can reattach the previous rows while new counts
     * load.
     */
    private ItemListAdapter adapter;

    // Number of downloaded tiles per section, plus the most recent downloads
    private static class DownloadCounts {
        int contentCount;
        int collectionCount;
        /**
         * artistCount and playlistCount are filled only when there is no artist; otherwise they
         * stay 0.
         */
        int artistCount;
        int playlistCount;
        /**
         * Stays null when an artist is set, and showMenu then adds no recent section.
         */
        public ArrayList recentTiles;
    }

    /**
     * The last argument is the inverse of hidePlayButtons. showMenu passes isPodcast, so the flag
     * is false for podcast episodes and true for songs. Returns true to the menu item callback.
     */
    private Boolean openContentList(int titleResId, boolean hidePlayButtons) {
        navigateTo(DownloadedListFragment.newInstance(
                getString(titleResId),
                "content",
                contentType,
                artist,
                !hidePlayButtons
        ));
        return true;
    }

    /**
     * Opens the downloaded albums or shows for the same content type and artist, always with the
     * last flag false.
     */
    private Boolean openCollectionList(int titleResId) {
        navigateTo(DownloadedListFragment.newInstance(
                getString(titleResId),
                "collection",
                contentType,
                artist,
                false
        ));
        return true;
    }

    /**
     * Opens the downloaded artists or creators list; this is reachable only without an artist,
     * since showMenu adds that entry only then.
     */
    private Boolean openArtistList(int titleResId) {
        navigateTo(DownloadedListFragment.newInstance(
                getString(titleResId),
                "artist",
                contentType,
                artist,
                false
        ));
        return true;
    }

    /**
     * Takes no title parameter so it can be used as a method reference. showMenu offers it only
     * for non-podcast content at top level.
     */
    private Boolean openPlaylistList() {
        navigateTo(DownloadedListFragment.newInstance(
                getString(Strings.downloaded_playlists),
                "playlist",
                contentType,
                artist,
                false
        ));
        return true;
    }

    /**
     * Runs on an IO thread from loadData and reads the database directly. Every query matches the
     * current profile, complete downloads and contentType. With an artist set, only the content
     * and collection counts run, and both are also filtered by artist_id.
     */
    private DownloadedFragment.DownloadCounts loadCounts() {
        TfsProfile profile = getApp().getAppState().profile.get();
        // Falls back to -1 when there is no profile or it has no id, so the queries never bind a
        // null id.
        Long profileId = profile != null && profile.id != null ? profile.id : -1L;
        SQLiteDatabase db = DbMain.getInstance().getDatabase();
        DownloadedFragment.DownloadCounts result = new DownloadedFragment.DownloadCounts();
        // Content is counted by distinct id, so several rows with one tile id count once; the
        // other sections count rows by _id.
        QueryBuilder q = (new QueryBuilder())
                .select("count(DISTINCT id)")
                .from(DbMain.TableName.tiles.name())
                .whereLong("profile_id = ?", profileId)
                .whereString("type = ?", "content")
                .whereString("download_status = ?", "complete")
                .whereString("content_type = ?", contentType);
        if (artist != null) {
            q.whereLong("artist_id = ?", artist.id);
        }

        result.contentCount = q.queryInt(db);
        q = (new QueryBuilder())
                .select("count(_id)")
                .from(DbMain.TableName.tiles.name())
                .whereLong("profile_id = ?", profileId)
                .whereString("type = ?", "collection")
                .whereString("download_status = ?", "complete")
                .whereString("content_type = ?", contentType);
        if (artist != null) {
            q.whereLong("artist_id = ?", artist.id);
        }

        result.collectionCount = q.queryInt(db);
        // The artist, playlist and recent sections exist only at top level; on an artist screen
        // they keep their defaults.
        if (artist == null) {
            q = (new QueryBuilder())
                    .select("count(_id)")
                    .from(DbMain.TableName.tiles.name())
                    .whereLong("profile_id = ?", profileId)
                    .whereString("type = ?", "artist")
                    .whereString("download_status = ?", "complete")
                    .whereString("content_type = ?", contentType);
            result.artistCount = q.queryInt(db);
            q = (new QueryBuilder())
                    .select("count(_id)")
                    .from(DbMain.TableName.tiles.name())
                    .whereLong("profile_id = ?", profileId)
                    .whereString("type = ?", "playlist")
                    .whereString("download_status = ?", "complete")
                    .whereString("content_type = ?", contentType);
            result.playlistCount = q.queryInt(db);
            // Recent tiles are playlists and collections only, newest download_date first and capped
            // at 10 rows.
            q = (new QueryBuilder())
                    .whereLong("profile_id = ?", profileId)
                    .whereIn("type", QueryBuilder.listOf("playlist", "collection"))
                    .whereString("content_type = ?", contentType)
                    .whereString("download_status = ?", "complete")
                    .orderByDesc("download_date")
                    .limit(10);
            // Rows come back as TfsTile objects through the tiles table info. requireContext
            // throws if the fragment is detached while this runs.
            result.recentTiles = DbMain.TableName.tiles.getInfo().query(TfsTile.class, this.requireContext(), q);
        }

        return result;
    }

    /**
     * Only contentType goes into the arguments, with no artist, so the full top-level menu is
     * shown.
     */
    public static DownloadedFragment newInstance(String contentType) {
        return (DownloadedFragment) (new DownloadedFragment()).argsBuilder().putString("contentType", contentType).build();
    }

    /**
     * The artist is stored as JSON in the arguments for recreation, and its content type becomes
     * contentType. Setting the field as well lets readArguments skip parsing the JSON on first
     * creation.
     */
    public static DownloadedFragment newInstanceForArtist(TfsTile artist) {
        DownloadedFragment result = (DownloadedFragment) (new DownloadedFragment()).argsBuilder().putString("forArtist", GsonProvider.getGson().toJson(artist)).putString("contentType", artist.getContentType()).build();
        result.artist = artist;
        return result;
    }

    /**
     * Content and collection entries are always added. The artist entry, and for non-podcast
     * content the playlist entry, are added only without an artist. For example, music at top
     * level with counts 5, 2, 3 and 1 and no recent tiles yields four entries and no header. A
     * podcast artist screen yields just Episodes and Shows.
     */
    private void showMenu(DownloadedFragment.DownloadCounts counts) {
        boolean isPodcast = "podcast".equals(contentType);
        int titleResId = isPodcast ? Strings.episodes : Strings.songs;
        int listTitle = isPodcast ? Strings.downloaded_episodes : Strings.downloaded_songs;
        int iconId = isPodcast ? Drawable.bookmark : Drawable.music_two;
        ArrayList items = new ArrayList();
        items.add((new ContextMenuItem(this.getContext(), iconId, titleResId, () -> {
            return this.openContentList(listTitle, isPodcast);
        })).withCount(counts.contentCount));
        int collectionTitle = isPodcast ? Strings.shows : Strings.albums;
        int collectionListTitle = isPodcast ? Strings.downloaded_shows : Strings.downloaded_albums;
        int collectionIcon = isPodcast ? Drawable.show_podcast : Drawable.album;
        items.add((new ContextMenuItem(this.getContext(), collectionIcon, collectionTitle, () -> {
            return this.openCollectionList(collectionListTitle);
        })).withCount(counts.collectionCount));
        if (artist == null) {
            int artistTitle = isPodcast ? Strings.creators : Strings.artists;
            int artistListTitle = isPodcast ? Strings.downloaded_creators : Strings.downloaded_artists;
            int artistIcon = Drawable.artist_music;
            items.add((new ContextMenuItem(this.getContext(), artistIcon, artistTitle, () -> {
                return this.openArtistList(artistListTitle);
            })).withCount(counts.artistCount));
            if (!isPodcast) {
                items.add((new ContextMenuItem(this.getContext(), Drawable.playlist_old, Strings.playlists, this::openPlaylistList)).withCount(counts.playlistCount));
            }
        }

        ArrayList rv = ContextMenuEntry.wrapItems(items);
        // The recent header and tiles are appended only when loadCounts returned a non-empty list,
        // which happens only at top level.
        if (counts.recentTiles != null && counts.recentTiles.size() > 0) {
            rv.add((new TextHeaderItem(this.getString(Strings.recent_downloads))).withPadding(true).withLargeText(true));
            for (TfsTile tile : (ArrayList<TfsTile>) counts.recentTiles) {
                // This fragment is passed as the item listener, so taps on a tile reach
                // onItemClick and onItemMenuClick.
                rv.add((new SquarePhotoItem(tile, 0, this)).setPaddingEnabled(true));
            }
        }

        this.showItems(rv);
    }

    /**
     * Counts are read on the IO scheduler and delivered on the main thread, and the subscription
     * is handed to addDisposable. Success and failure both stop the pull-to-refresh spinner. A
     * failure is also logged and shown as a dialog on the host activity through ApiError.
     */
    private void loadData(boolean userTriggered) {
        Single.fromCallable(this::loadCounts).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver() {

            @Override
            public void onSubscribe(Disposable d) {
                DownloadedFragment.this.addDisposable(d);
            }

            public void onCounts(DownloadedFragment.DownloadCounts counts) {
                binding.swipeRefresh.setRefreshing(false);
                showMenu(counts);
            }

            @Override
            public void onError(Throwable e) {
                binding.swipeRefresh.setRefreshing(false);
                Logger.error("FragmentDownloaded", e);
                (new ApiError(e)).handleAndShowDialog(DownloadedFragment.this.getHostActivity());
            }

            @Override
            public void onSuccess(Object result) {
                // The observer is raw-typed, so the result is cast back to DownloadCounts here.
                onCounts((DownloadedFragment.DownloadCounts) result);
            }
        });
    }

    /**
     * Creates a new adapter when there is none or when the list holds a different one; otherwise
     * the existing adapter is updated in place. The empty view is shown when items is null or
     * empty and hidden otherwise.
     */
    private void showItems(ArrayList items) {
        if (this.adapter == null || this.binding.list.getAdapter() != this.adapter) {
            this.adapter = new ItemListAdapter(items, null, true);
            this.binding.list.setAdapter(this.adapter);
        } else {
            this.adapter.updateDataSet(items, true);
        }

        if (items != null && items.size() != 0) {
            this.binding.emptyView.setVisibility(View.GONE);
        } else {
            this.binding.emptyView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void readArguments(Bundle arguments) {
        // An artist already set by newInstanceForArtist is kept. The JSON copy is parsed only when
        // the field is empty, as after recreation. contentType is always read from the arguments.
        super.readArguments(arguments);
        String artistJson;
        if (this.artist == null && arguments.containsKey("forArtist")) {
            artistJson = arguments.getString("forArtist");
            this.artist = GsonProvider.getGson().fromJson(artistJson, TfsTile.class);
        }

        this.contentType = arguments.getString("contentType");
    }

    @Override
    public void onItemMenuClick(ContentItem item, int position) {
        (new TileContextMenu(this)).setPlayRestricted(true).onItemClicked(item);
    }

    @Override
    public String getTitle(Context context) {
        String result = context.getString(Strings.downloaded);
        // On an artist screen the title becomes the downloaded label, " - ", then the artist
        // title.
        if (this.artist != null) {
            result = result + " - " + this.artist.getTitle();
        }

        return result;
    }

    @Override
    public void onPageSelected() {
        Logger.debug("FragmentDownloaded", "FragmentDownloaded selected by pager");
        // Reloads the counts each time the pager selects this page, so they are current after
        // switching back.
        this.loadData(false);
    }

    @Override
    public void onItemClick(ContentItem item, int position) {
        TileNavigator.openItem(this, item, true, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = FragmentDownloadedBinding.inflate(inflater, container, false);
        this.setupToolbar(this.binding.toolbar, true);
        return this.binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GridLayoutManager lm = new GridLayoutManager(view.getContext(), 2);
        // Tiles take one column, every other row spans the full width
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Until an adapter exists, every position spans both columns.
                if (DownloadedFragment.this.adapter != null) {
                    int viewType = DownloadedFragment.this.adapter.getItemViewType(position);
                    if (viewType == Layout.content_layout_round || viewType == Layout.content_layout_square) {
                        return 1;
                    }
                }

                return 2;
            }
        });
        this.binding.list.setLayoutManager(lm);
        // Half the horizontal padding is used on each side and a safety padding at the bottom; the
        // top padding is zero.
        int paddingLeft = this.getResources().getDimensionPixelSize(Dimen.horizontal_padding_half);
        int paddingRight = paddingLeft;
        int paddingBottom = this.getResources().getDimensionPixelSize(Dimen.list_safety_padding);
        this.binding.list.setPadding(paddingLeft, 0, paddingRight, paddingBottom);
        this.binding.swipeRefresh.setEnabled(true);
        // Pull-to-refresh reloads the counts, and the spinner stops in loadData's callbacks.
        this.binding.swipeRefresh.setOnRefreshListener(() -> {
            this.loadData(true);
        });
        // A retained adapter is reattached first, so the previous rows show while the counts
        // reload; both branches reload.
        if (this.adapter != null) {
            this.binding.list.setAdapter(this.adapter);
            this.loadData(false);
        } else {
            this.loadData(false);
        }

        // Every tile change event reloads the counts on the main thread, whatever Boolean it
        // carries. The subscription is handed to addDisposable.
        TileEvents.observeChanges().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                DownloadedFragment.this.addDisposable(d);
            }

            public void onRefreshSignal(Boolean refreshLists) {
                DownloadedFragment.this.loadData(false);
            }

            @Override
            public void onNext(Object value) {
                onRefreshSignal((Boolean) value);
            }
        });
    }

    @Override
    public String getScreenName() {
        return "FragmentDownloaded";
    }
}
