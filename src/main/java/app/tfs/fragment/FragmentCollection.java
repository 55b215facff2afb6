/*
 * Shows one album or podcast as a header, its list of tiles and, when online, extra sections from
 * a landing response. When the view is first created, setupAdapter fills the list with a header
 * and a skeleton, then loadData either reads the collection from the local database (offline) or
 * requests it through a lazily built data source. Both paths end in bindSections, which rebuilds
 * the whole item list from the collection field and hands it to the adapter. Each Rx subscription
 * is registered through addDisposable. Headers, adapter, sections and the data source are kept in
 * fields and reused when the view is recreated.
 */
package app.tfs.fragment;

import util.ListUtils;
import util.Logger;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.header.AlbumHeaderItem;
import app.header.CollectionSection;
import app.header.ContentHeaderButtonItem;
import app.header.ContentItem;
import app.header.ListTileItem;
import app.header.PodcastHeaderItem;
import app.header.PodcastInfoItem;
import app.header.SkeletonItem;

import app.tfs.DescriptionSheet;
import app.tfs.MyApp;
import app.tfs.R;
import app.tfs.activity.MediaActivityBase;
import app.tfs.db.DbMain;
import app.tfs.db.TileRepository;
import app.tfs.db.TileSaver;
import app.tfs.model.TfsTile;
import app.tfs.model.TfsTileChild;
import app.tfs.web.error.ApiError;
import app.tfs.web.responses.CollectionLandingResponse;
import app.tfs.web.responses.PagedResponse;

import app.tfs.api.ApiClient;
import app.tfs.api.GsonProvider;
import config.AppFlags;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import databinding.FragmentCollectionBinding;
import events.TileEvents;
import app.tfs.menu.AppUtil;
import app.tfs.menu.NetworkUtils;
import app.tfs.menu.PlaceholderTemplate;
import app.tfs.menu.TileContextMenu;
import app.tfs.menu.TileNavigator;
import adapters.ContentAdapter;
import query.QueryBuilder;
import db.TableRepository;
import datasource.DataSourceBase;
import datasource.ListDataSource;
import observers.SimpleObserver;
import app.tfs.ui.ToolbarBaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Receives item callbacks from the list rows and the album or podcast header, all of which are
 * built with this fragment as their listener.
 */
public class FragmentCollection extends ToolbarBaseFragment implements ContentItem.ItemListener,
        AlbumHeaderItem.AlbumHeaderListener, PodcastHeaderItem.PodcastHeaderListener {

    /**
     * Replaced on each load, by the landing response's collection or by the database result, and
     * read by every action, including play, menu and description.
     */
    private TfsTile collection;
    private String contentType;
    private ContentAdapter adapter;
    /**
     * Set from the arguments in readArguments. offline selects the database path, inLibrary hides
     * rows whose tiles are not in the library, and isPodcast follows from the content type.
     */
    private boolean offline, inLibrary, isPodcast;
    private FragmentCollectionBinding binding;
    /**
     * At most one of the two headers is non-null. onViewCreated creates it once, according to
     * isPodcast, and it survives view recreation.
     */
    private AlbumHeaderItem albumHeader;
    private PodcastHeaderItem podcastHeader;
    /**
     * Built on the first network load and reused afterwards, so a pull-to-refresh goes through the
     * same instance and cache key.
     */
    private DataSourceBase landingRequest;
    /**
     * Written on the background thread that fetches podcast episodes and read on the main thread
     * by onPlayNewest. It stays null for albums and for offline loads.
     */
    private TfsTile firstTile;

    /**
     * Each section is built from the first response whose list for it is non-empty, then reused
     * unchanged. Later responses do not change its items, title or the response its click listener
     * captured.
     */
    private CollectionSection albumsSection, featuredOnSection, similarSection, relatedSection;

    public static FragmentCollection newInstance(TfsTile collection, boolean offline, boolean inLibrary) {
        FragmentCollection fragment =
                (FragmentCollection) new FragmentCollection().argsBuilder()
                        .putString("collection", GsonProvider.getGson().toJson(collection))
                        .putString("title", collection.getTitle())
                        .putBoolean("offline", offline)
                        .putBoolean("library", inLibrary)
                        .build();
        // Set directly so this instance skips the JSON round trip. restoreState parses the
        // argument only when the collection is null.
        fragment.collection = collection;
        // readArguments derives contentType from the collection again, so this value matters only
        // until then.
        fragment.contentType = collection.getContentType();
        return fragment;
    }

    private void onBackClick(View v) {
        navigateBack();
    }

    /**
     * Opens a new copy of this collection with both the offline and the library filter off, so it
     * shows every tile from the network.
     */
    private void openAlbumCollection(View v) {
        navigateTo(FragmentCollection.newInstance(collection, false, false));
    }

    /**
     * Keeps the current offline flag but drops the library filter. At its only call site offline
     * is false, so the copy loads from the network.
     */
    private void openOfflineCollection(View v) {
        navigateTo(FragmentCollection.newInstance(collection, offline, false));
    }

    /**
     * Uses the artist of the landing response captured when the section was built, not the tile
     * that was tapped.
     */
    private void openArtistPage(DataSourceBase.PageResult response, View v) {
        CollectionLandingResponse landingResponse = (CollectionLandingResponse) response.data;
        navigateTo(ArtistFragment.newInstance(landingResponse.artist));
    }

    /**
     * Opens the content of this collection sorted by newest, passing the collection id as the
     * filter.
     */
    private void openNewestList(View v) {
        FragmentContentItemList.MyArgs args = new FragmentContentItemList.MyArgs(
                collection.getTitle(),
                contentType,
                "newest",
                null,
                null,
                null,
                null,
                true,
                false,
                true,
                collection.id,
                null);

        navigateTo(FragmentContentItemList.newInstance(args));
    }

    /**
     * Lists the landing artist's collections sorted by popularity, titled with the rendered "more
     * by" text of the albums section.
     */
    private void openPopularByArtist(String title, DataSourceBase.PageResult response, View v) {
        CollectionLandingResponse landingResponse = (CollectionLandingResponse) response.data;
        navigateTo(FragmentCollectionList.newInstance(
                title,       // title
                contentType,  // contentType
                "popular",    // sort
                null,        // categoryId
                landingResponse.artist.id,        // artistId
                null,        // artistName
                null,        // featuredArtistId
                null,       // inLibrary
                true));        // supportSortChange
    }

    /**
     * Same as openPopularByArtist, except the artist id is passed as the featured-artist filter,
     * so the list holds collections the artist appears on.
     */
    private void openPopularFeaturedBy(String title, DataSourceBase.PageResult response, View v) {
        CollectionLandingResponse landingResponse = (CollectionLandingResponse) response.data;
        navigateTo(FragmentCollectionList.newInstance(
                title,       // title
                contentType,  // contentType
                "popular",    // sort
                null,        // categoryId
                null,            // artistId
                null,            // artistName
                landingResponse.artist.id,        // featuredArtistId
                null,       // inLibrary
                true));        // supportSortChange
    }

    /**
     * Returns without a menu for podcasts when podcasts are restricted, or when the collection has
     * no artists. The menu also needs a MediaActivityBase host, and playback from it is restricted
     * while offline.
     */
    private void showArtists() {

        if ("podcast".equals(contentType) && AppFlags.restrictPodcasts)
            return;

        if (AppUtil.isCollectionEmpty(collection.getArtists()))
            return;

        if (getActivity() instanceof MediaActivityBase) {
            new TileContextMenu(this)
                    .setPlayRestricted(offline)
                    .showTilesMenu(collection, collection.artists);
        }
    }

    private void onHeaderClick(View v) {
        showArtists();
    }

    private void onPodcastHeaderClick(View v) {
        showArtists();
    }

    /**
     * Runs inside Single.fromCallable. It fills collection.contents from the database, then
     * updates the file info of the collection and of each child, and returns the same object held
     * in the field.
     */
    private TfsTile cacheCollection() {
        TileRepository.instance.populateContents(getContext(), collection, true);

        new TileSaver(getContext())
                .updateFileInfo(collection)
                .updateFileInfoList(collection.contents);
        return collection;
    }

    @Override
    public void onItemClick(ContentItem item, int position) {
        // Tiles of type "content" start playback of the whole collection from the clicked
        // position. Any other item is opened through the navigator.
        if (item instanceof TfsTile && "content".equals( ((TfsTile) item).type)) {
            onPlay(false, position);
            return;
        }
        TileNavigator.openItem(this, item, offline, false);
    }

    @Override
    public void onItemMenuClick(ContentItem item, int position) {
        new TileContextMenu(this)
                .setPlayRestricted(offline)
                .onItemClicked(item);
    }

    /**
     * refresh is used only by the network path. The database path always rereads.
     */
    private void loadData(boolean refresh) {
        if (offline) {
            loadFromDatabase();
        } else {
            loadFromNetwork(refresh);
        }
    }

    /**
     * The chain has no subscribeOn or observeOn, so the callable and its callbacks run on the
     * thread that calls loadData. That is the main thread for the callers in this class.
     */
    private void loadFromDatabase() {
        Single.fromCallable(() -> cacheCollection())
                .subscribe(new SingleObserver() {
                    public void handleTile(TfsTile result) {
                        Logger.debug("FragmentCollection", "onNext");
                        binding.swipeRefresh.setRefreshing(false);
                        collection = result;

                        // Links each child back to its parent, as saveLanding does for network
                        // data, before bindSections draws the rows.
                        if (collection.contents != null) {
                            for (TfsTile tile : collection.contents) {
                                tile.setCollection(collection);
                            }
                        }

                        // Passing no response means the albums, featured-on, similar and related
                        // sections are not added.
                        bindSections(null, collection);
                    }

                    @Override
                    public void onError(Throwable e) {
                        binding.swipeRefresh.setRefreshing(false);
                        Logger.error("FragmentCollection", e);
                        new ApiError(e).handleAndShowDialog(getOwner());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleTile((TfsTile) o);
                    }
                });
    }

    private void loadFromNetwork(boolean refresh) {
        // The context is taken here, on the calling thread, because requireContext throws once the
        // fragment is detached. The fetch later runs on a background thread and must not depend on
        // that.
        final Context landingContext = requireContext();
        if (landingRequest == null) {
            // The cache key is fixed by the collection id at creation. contentType and collection
            // are read from the fragment fields each time a fetch runs.
            landingRequest = new ListDataSource(this,
                    "collection_landing_" + collection.getId(),
                    CollectionLandingResponse.class,
                    false) {

                @Override
                public Object transform(Object response) {
                    // Persists the response and links its children through saveLanding, returning
                    // the same response object.
                    return saveLanding((CollectionLandingResponse) response);
                }

                @Override
                public Single fetchPage(int pageToLoad, Integer pageSize) {
                    return Single.fromCallable(() -> fetchLanding(landingContext));
                }

                // Both requests use blockingGet, so any failure throws out of the callable and
                // reaches the observer's onError. If the episodes call fails, the landing result
                // is lost as well.
                private CollectionLandingResponse fetchLanding(Context context) {
                    CollectionLandingResponse response =
                            ApiClient.getApi(context)
                                    .getCollectionLanding(contentType, collection.getId())
                                    .blockingGet();
                    // podcasts load their newest episodes separately
                    if ("podcast".equals(contentType)) {
                        // Requests page 1 with 5 items sorted by newest for this collection. These
                        // episodes then replace the contents that came with the landing.
                        PagedResponse res = ApiClient
                                .getApi(context)
                                .getContents(contentType,
                                        1,
                                        5,
                                        "newest",
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        collection.getId(),
                                        0,
                                        null).blockingGet();
                        if (null != res && null != res.data) {
                            response.collection.contents = res.data;
                            // Length is taken from the pagination total only when every link in
                            // the chain is present, so the skeleton and header can show the full
                            // episode count rather than the 5 loaded.
                            if (null != res.meta && null != res.meta.pagination && null != res.meta.pagination.total)
                                response.collection.length = (long) res.meta.pagination.total.intValue();

                            // The newest episode is kept for onPlayNewest; an empty page leaves
                            // the previous value.
                            if (res.data.size() > 0) {
                                firstTile = (TfsTile) res.data.get(0);
                            }
                        }
                    }
                    return response;
                }

                // Saves the artist, the collection and the three tile lists, then sets each
                // child's parent to the response's collection. bindSections later installs that
                // collection in the field.
                public CollectionLandingResponse saveLanding(CollectionLandingResponse result) {
                    new TileSaver(FragmentCollection.this.getContext())
                            .saveTile(result.artist)
                            .saveTile(result.collection)
                            .saveTiles(result.similar)
                            .saveTiles(result.featured_on)
                            .saveTiles(result.albums);

                    if (result.collection != null && result.collection.contents != null) {
                        for (TfsTile tile : result.collection.contents) {
                            tile.setCollection(result.collection);
                        }
                    }
                    return result;
                }
            };
        }


        // load runs on the io scheduler and results arrive on the main thread, so bindSections and
        // the refresh indicator are touched only on the UI thread.
        landingRequest
                .load(refresh)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    public void handlePage(DataSourceBase.PageResult result) {
                        Logger.debug("FragmentCollection", "onNext");
                        binding.swipeRefresh.setRefreshing(false);
                        bindSections(result, null);
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("FragmentCollection", "onComplete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        binding.swipeRefresh.setRefreshing(false);
                        // Sections built from earlier responses are asked to reload if they are
                        // still loading, so they do not stay stuck after a failed request.
                        if (albumsSection != null) albumsSection.reloadIfLoading();
                        if (featuredOnSection != null) featuredOnSection.reloadIfLoading();
                        if (similarSection != null) similarSection.reloadIfLoading();

                        Logger.error("FragmentCollection", e);
                        new ApiError(e).handleAndShowDialog(getOwner());
                    }

                    @Override
                    public void onNext(Object o) {
                        handlePage((DataSourceBase.PageResult) o);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    /**
     * Shows the header and a skeleton with collection.length placeholder rows until bindSections
     * replaces the list. The field adapter is assigned here, and later binds rely on it.
     */
    private void setupAdapter() {
        ArrayList items = new ArrayList<>();

        binding.swipeRefresh.setRefreshing(false);
        if (albumHeader != null)
            items.add(albumHeader);
        else if (podcastHeader != null) {
            items.add(podcastHeader);
        }

        // collection.length is the count from the argument tile, or from the pagination total for
        // podcasts, before any load completes.
        items.add(new SkeletonItem(100, 0).setVisibleCount(collection.length));

        adapter = new ContentAdapter(this, items, true);
        adapter.attachTo(binding.recyclerView, 20);
        binding.recyclerView.setAdapter(adapter);
    }

    /**
     * Rebuilds the full item list in a fixed order: header, tile rows, "go to album" button for
     * library views, podcast info, then the albums, featured-on, similar and related sections, and
     * a final "go to album" button. The adapter then replaces its data with that list. With
     * neither a response nor coll, the current collection is redrawn.
     */
    private void bindSections(DataSourceBase.PageResult response, TfsTile coll) {
        ArrayList items = new ArrayList<>();

        MyApp app = getApp();

        if (response != null
                        && ((CollectionLandingResponse) response.data).collection != null)
            collection = ((CollectionLandingResponse) response.data).collection;
        else if (null != coll)
            collection = coll;

        // Clearing these lists makes every section check below see an empty list, so a restricted
        // podcast shows only its own episodes.
        if (response != null && isPodcast && AppFlags.restrictPodcasts) {
            ((CollectionLandingResponse) response.data).related = null;
            ((CollectionLandingResponse) response.data).similar = null;
            ((CollectionLandingResponse) response.data).albums = null;
            ((CollectionLandingResponse) response.data).featured_on = null;
            ((CollectionLandingResponse) response.data).other = null;
        }

        // The header is refreshed before it is added, so it shows the collection just installed.
        if (albumHeader != null) {
            albumHeader.setAlbum(collection, false);
            binding.titleView.setText(getTitle(getContext()));
        } else if (podcastHeader != null) {
            podcastHeader.update(collection);
            binding.titleView.setText(getTitle(getContext()));
        }

        if (albumHeader != null)
            items.add(albumHeader);
        else if (podcastHeader != null)
            items.add(podcastHeader);

        // position of the tile within collection.contents, hidden tiles included
        int index = 0;
        // order is the rank shown on a row. It is the 1-based position in contents unless an
        // offline lookup overrides it. For contents [A in library, B not, C in library] in a
        // library view, the rows are A with index 0 and rank 1, and C with index 2 and rank 3, and
        // B sets hasTilesOutsideLibrary.
        int order;
        int runningPosition = 0;
        boolean hasTilesOutsideLibrary = false;

        if (collection.contents != null) {
            for (TfsTile tile : collection.contents) {
                runningPosition++;

                order = runningPosition;

                // One database lookup per tile finds the stored parent–child link for this
                // collection, type and profile. A link with a parent_id wins over track_num, and
                // if neither exists the running position is kept.
                if (offline) {
                    // offline copies keep their stored order, else the track number
                    TableRepository tileChildren = DbMain.TableName.tile_children.getInfo();
                    QueryBuilder childQuery = new QueryBuilder()
                            .where("parent_id = ? AND child_id = ?", collection.id, tile.id);
                    TfsTileChild child = tileChildren.findFirst(TfsTileChild.class, app,
                            childQuery.whereString("parent_type = ?", new String[]{collection.type})
                                    .where("profile_id = ?", collection.getProfileId(app)));

                    if (null != child && null != child.parent_id)
                        order = child.parent_order;
                    else if (tile.track_num != null)
                        order = tile.track_num;
                }
                // In library views tiles outside the library are skipped, but index still
                // advances, so each row keeps its position in contents.
                if (inLibrary) {
                    if (tile.isInLibrary()) {
                        ListTileItem lt = new ListTileItem(tile, index, this)
                                .setRank(order, !isPodcast)
                                .setShowDetails(isPodcast)
                                .setHorizontalPadding(true);
                        items.add(lt);
                    } else {
                        hasTilesOutsideLibrary = true;
                    }
                } else {
                    ListTileItem lt = new ListTileItem(tile, index, this)
                            .setRank(order, !isPodcast)
                            .setShowDetails(isPodcast)
                            .setHorizontalPadding(true);
                    items.add(lt);
                }
                index++;
            }

            // Offers the full collection when the library view hid some tiles. This applies online
            // only and never for podcasts.
            if (!offline && inLibrary && hasTilesOutsideLibrary && !isPodcast) {
                ContentHeaderButtonItem buttonItem = new ContentHeaderButtonItem(R.string.go_to_album)
                        .setIconResource(R.drawable.album)
                        .setOnClickListener(view -> openOfflineCollection(view));
                items.add(buttonItem);
            }
        }

        if (isPodcast)
            items.add(new PodcastInfoItem(collection, this::openNewestList));

        if (response != null
                && !AppUtil.isCollectionEmpty(((CollectionLandingResponse) response.data).albums)) {

            // The section title is rendered with the landing artist's name, for example "more by"
            // plus that name. The same text becomes the title of the list its click opens.
            if (null == albumsSection) {
                PlaceholderTemplate title = new PlaceholderTemplate(app, R.string.more_by_x)
                        .addPlaceholder("X", ((CollectionLandingResponse) response.data).artist.getTitle());
                String sectionTitle = title.render();

                albumsSection = new CollectionSection(sectionTitle, "collection_more_albums", this.contentType, this)
                        .configureColumns(app, 0, 0)
                        .setSpanCount(1)
                        .setClickListener((v) -> openPopularByArtist(sectionTitle, response, v))
                        .setItems(((CollectionLandingResponse) response.data).albums);
            }

            items.add(albumsSection);
        }

        if (response != null
                && !AppUtil.isCollectionEmpty(((CollectionLandingResponse) response.data).featured_on)) {

            if (null == featuredOnSection) {
                // The header text uses the "appears on" string, while the opened list is titled
                // with the "featuring" string, so the two titles differ.
                PlaceholderTemplate title = new PlaceholderTemplate(app, R.string.x_appears_on)
                        .addPlaceholder("X", ((CollectionLandingResponse) response.data).artist.getTitle());
                String sectionHeader = title.render();

                title = new PlaceholderTemplate(app, R.string.featuring_x)
                        .addPlaceholder("X", ((CollectionLandingResponse) response.data).artist.getTitle());

                String sectionTitle = title.render();

                featuredOnSection = new CollectionSection(sectionHeader, "collection_featured_on", this.contentType, this)
                        .configureColumns(app, 0, 0)
                        .setSpanCount(1)
                        .setClickListener((v) -> openPopularFeaturedBy(sectionTitle, response, v))
                        .setItems(((CollectionLandingResponse) response.data).featured_on);
            }

            items.add(featuredOnSection);
        }

        if (response != null
                && !AppUtil.isCollectionEmpty(((CollectionLandingResponse) response.data).similar)) {

            if (null == similarSection) {
                String sectionTitle = getString(R.string.similar_artists);
                similarSection = new CollectionSection(sectionTitle, "collection_similar_artists", this.contentType, this)
                        .configureColumns(app, 0, 1)
                        .setSpanCount(1)
                        .setClickListener((v) -> openArtistPage(response, v))
                        .setItems(((CollectionLandingResponse) response.data).similar);
            }

            items.add(similarSection);
        }

        if (response != null
                && !AppUtil.isCollectionEmpty(((CollectionLandingResponse) response.data).related)) {

            if (null == relatedSection) {
                String sectionTitle = getString(R.string.you_may_also_like);
                relatedSection = new CollectionSection(sectionTitle, "collection_related", this.contentType, this)
                        .configureColumns(app, 0, 0)
                        .setSpanCount(1)
                        .setItems(((CollectionLandingResponse) response.data).related);
            }

            items.add(relatedSection);
        }

        // Checked when binding, so the button appears only if the device is connected at that
        // moment. Offline views rebind on network changes through the observer registered in
        // onViewCreated.
        if ((offline || inLibrary) && NetworkUtils.NetworkState.isConnected()) {
            String buttonText = getString(R.string.go_to_album);
            ContentHeaderButtonItem buttonItem = new ContentHeaderButtonItem(buttonText)
                    .setIconResource(R.drawable.album)
                    .setOnClickListener(view -> openAlbumCollection(view))
                    .setExtraPadding(true);
            items.add(buttonItem);
        }

        // Replaces the adapter's whole data set. Rows that are no longer present are simply
        // dropped.
        adapter.updateDataSet(items);
    }

    /**
     * Opens the context menu for the collection itself, with play restricted while offline.
     */
    private void onMenuClick(View v) {
        new TileContextMenu(this)
                .setPlayRestricted(offline)
                .onItemClicked(collection);
    }

    @Override
    protected void readArguments(Bundle args) {
        // The fields are null after recreation, so the collection comes back from the JSON
        // argument (isSameCollection may have parsed it already) and the content type from the
        // collection. isPodcast depends on contentType, so it is set after it.
        if (null == collection) {
            String json = (String) ListUtils.getArgument(getArguments(), "collection");
            collection = GsonProvider.getGson().fromJson(json, TfsTile.class);
        }
        // Taken from the collection rather than the arguments, because newInstance stores no
        // content type of its own.
        contentType = collection.getContentType();
        offline = args.getBoolean("offline");
        inLibrary = args.getBoolean("library");
        isPodcast = "podcast".equals(this.contentType);
    }

    /**
     * Hands the whole collection and the start position to the host activity, along with offline
     * so it can choose local files. Nothing happens unless the host is a MediaActivityBase.
     */
    @Override
    public void onPlay(boolean fromHeader, int position) {
        if (getActivity() instanceof MediaActivityBase) {
            MediaActivityBase activity = (MediaActivityBase) getActivity();
            activity.playTileContents(collection, true, fromHeader, false, false, position, offline);
        }
    }

    @Override
    public void onOverflowClick() {
        DescriptionSheet.newInstance(collection, collection.getDescription())
                .show(getParentFragmentManager(), "description_sheet");
    }

    @Override
    public void onPlayNewest() {
        // firstTile is set only by a podcast network load, so for albums, offline views or before
        // the first load this does nothing.
        if (firstTile != null && getActivity() instanceof MediaActivityBase) {
            MediaActivityBase activity = (MediaActivityBase) getActivity();

            activity.playMediaList(Collections.singletonList(firstTile), true, false, false, false, 0);
        }
    }

    @Override
    public void onSubscriptionChanged(boolean enabled) {
        if (getActivity() instanceof MediaActivityBase) {
            MediaActivityBase activity = (MediaActivityBase) getActivity();
            activity.toggleSubscribe(this, collection, enabled);
        }
    }

    @Override
    public void onSave() {

    }

    @Override
    public void onCancelEdit() {

    }

    @Override
    public String getTitle(Context context) {
        // Falls back to the "title" argument while the collection field is still null.
        return collection != null ? collection.getTitle() : (String) ListUtils.getArgument(getArguments(), "title");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle state) {
        binding = FragmentCollectionBinding.inflate(inflater, group, false);
        return binding.getRoot();
    }

    /**
     * Order matters here: the headers must exist before their scroll effects are attached, and the
     * adapter is created and loaded only on the first view. A recreated view only reattaches the
     * existing adapter and does not reload.
     */
    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);

        binding.swipeRefresh.setEnabled(true);
        binding.swipeRefresh.setOnRefreshListener(() -> loadData(true));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.menuButton.setVisibility(View.VISIBLE);
        binding.menuButton.setOnClickListener(this::onMenuClick);
        binding.backButton.setOnClickListener(this::onBackClick);
        binding.titleView.setText(getTitle(getContext()));

        // The if/else below is the body of this condition, so a header is created only once per
        // fragment instance.
        if (albumHeader == null && podcastHeader == null)
            if (isPodcast) {
                podcastHeader = new PodcastHeaderItem(collection, this)
                        .setSubtitleClickListener(this::onPodcastHeaderClick);
            } else {
                albumHeader = new AlbumHeaderItem(collection, false, this)
                        .setClickListener(this::onHeaderClick);
            }

        binding.swipeRefresh.setFitsSystemWindows(false);

        if (albumHeader != null)
            albumHeader.attachScrollListener(binding.appBar, binding.titleView, binding.recyclerView, layoutManager);
        else if (podcastHeader != null)
            podcastHeader.attachScrollEffect(binding.appBar, binding.titleView, binding.recyclerView, layoutManager);

        if (null == adapter) {
            setupAdapter();
            loadData(false);
        } else {
            binding.recyclerView.setAdapter(adapter);
        }

        // Offline views reload from the database whenever tile events fire or the network state
        // changes. Each emission reruns the full load.
        if (offline) {
            TileEvents.observeChanges()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleObserver() {
                        public void handleResult(Boolean result) {
                            loadData(false);
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResult((Boolean) o);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }
                    });

            NetworkUtils.NetworkState.observe()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleObserver() {
                        public void handleResult(Boolean result) {
                            loadData(false);
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResult((Boolean) o);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }
                    });
        }

        // The emitted tile is not used. The header and title are redrawn from the collection field
        // on each change notification.
        TileEvents.observeTile(requireContext(), collection, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    public void handleTile(TfsTile result) {
                        if (albumHeader != null) {
                            albumHeader.setAlbum(collection, false);
                            binding.titleView.setText(getTitle(getContext()));
                        } else if (podcastHeader != null) {
                            podcastHeader.update(collection);
                            binding.titleView.setText(getTitle(getContext()));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error("FragmentCollection", e);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleTile((TfsTile) o);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * May run before readArguments. It parses the argument into the field, and readArguments later
     * reuses that result. A collection without an id never matches.
     */
    public boolean isSameCollection(TfsTile obj) {
        if (null == collection) {
            String json = (String) ListUtils.getArgument(getArguments(), "collection");
            collection = GsonProvider.getGson().fromJson(json, TfsTile.class);
        }
        return collection != null
                && collection.id != null
                && collection.id.equals(obj.id);
    }

    @Override
    public String getScreenName() {
        return "FragmentCollection";
    }
}
