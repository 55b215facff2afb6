/*
 * Shows a sectioned dashboard for one content type, with one layout each for "podcast", "video"
 * and any other value, which gets the music layout. readArguments sets the type flags. On first
 * view creation, buildSections lays out placeholder sections and loadDashboard fetches the
 * dashboard through a single-page ListDataSource that saves the returned tile lists with
 * TileSaver. Results come back on the main thread to applyDashboard, which fills the same section
 * objects and rebuilds the adapter's item list in the per-type order, then appends featured
 * categories. The section fields are shared between these two methods, so buildSections must run
 * before any result is applied. Swipe-to-refresh and onResume trigger reloads, and click listeners
 * open the matching full list.
 */
package app.tfs.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import recycler.ItemListAdapter;
import app.tfs.api.ApiClient;
import app.tfs.MyApp;
import app.tfs.R;
import app.tfs.db.TileSaver;
import app.tfs.model.TfsFeaturedCategory;
import app.tfs.web.error.ApiError;
import app.tfs.web.responses.MusicDashboardResponse;

import app.tfs.ui.ToolbarBaseFragment;
import databinding.DashboardBinding;
import datasource.DataSourceBase;
import datasource.ListDataSource;
import io.reactivex.rxjava3.disposables.Disposable;
import app.tfs.menu.AppUtil;
import app.tfs.menu.NetworkUtils;
import app.tfs.menu.TileContextMenu;
import app.tfs.menu.TileNavigator;
import app.header.CollectionSection;
import app.header.ContentItem;
import app.header.TextHeaderItem;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MusicDashboardFragment extends ToolbarBaseFragment implements ContentItem.ItemListener {
    /**
     * Set from contentType in readArguments, as is isVideo. When neither flag is true, the music
     * layout is used.
     */
    private boolean                 isPodcast;

    /**
     * Created on the first load and reused for every refresh after that.
     */
    private ListDataSource<MusicDashboardResponse> dashboardLoader;

    private boolean isVideo;
    private String                  contentType;

    /**
     * Created in buildSections and filled in applyDashboard. Which ones exist depends on the type:
     * popularShows only for podcasts, continueWatching only for video, and the playlist, album,
     * single, story and artist sections only for music.
     */
    private CollectionSection       bannersSection;
    private CollectionSection       newReleasesSection;
    private CollectionSection       trendingSection;
    private CollectionSection       recentlyListenedSection;
    private CollectionSection       publicPlaylistsSection;
    private CollectionSection       myPlaylistsSection;
    private CollectionSection       popularShowsSection;
    private CollectionSection       categoriesSection;
    private CollectionSection       browseArtistsSection;
    private CollectionSection       newAlbumsSection;
    private CollectionSection       newSinglesSection;
    private CollectionSection       newStoriesSection;
    private CollectionSection       newArtistsSection;
    private CollectionSection       continueWatchingSection;
    /**
     * Stamped at the start of every loadDashboard call. onResume uses it to decide whether the
     * dashboard is stale.
     */
    private Date                    lastRefreshed;
    /**
     * Kept across view recreation, so onViewCreated can reattach it without rebuilding or
     * reloading.
     */
    private ItemListAdapter adapter;
    private DashboardBinding binding;

    private void openNewAlbums(View v) {
        navigateTo(FragmentCollectionList.newInstance(getString(R.string.new_albums), contentType, "newAlbums", null, null, null, null, null, false));
    }

    private void openNewSingles(View v) {
        navigateTo(FragmentCollectionList.newInstance(getString(R.string.new_singles), contentType, "newSingles", null, null, null, null, null, false));
    }

    private void openNewStories(View v) {
        navigateTo(FragmentCollectionList.newInstance(getString(R.string.new_stories), contentType, "newStories", null, null, null, null, null, false));
    }

    private void openRecentlyListened(View v) {
        navigateTo(app.tfs.fragment.RecentListFragment.newInstance(getString(R.string.recently_listened), contentType));
    }

    private void openFeaturedCategory(TfsFeaturedCategory catItem, View v) {
        navigateTo(CategoryFragment.newInstance(catItem.category));
    }

    /**
     * Only the content type is passed. The flags are derived from it in readArguments.
     */
    public static MusicDashboardFragment newInstance(String contentType) {
        return (MusicDashboardFragment) new MusicDashboardFragment().argsBuilder().putString("contentType", contentType).build();
    }

    /**
     * The swipe-refresh path passes remote as true, while the first load and the onResume path
     * pass false. The flag is forwarded unchanged to the loader's load call.
     */
    private void loadDashboard(boolean remote) {
        lastRefreshed = new Date();
        if (dashboardLoader == null) {
            // The cache key is per content type, so music, podcast and video dashboards are stored
            // apart.
            dashboardLoader = new ListDataSource<MusicDashboardResponse>(requireContext(), contentType + "_dashboard", MusicDashboardResponse.class, false) {

                @Override
                public MusicDashboardResponse transform(MusicDashboardResponse response) {
                    // Saves every tile list in the response through TileSaver, chained, before the
                    // response reaches applyDashboard.
                    new TileSaver(MusicDashboardFragment.this.getContext())
                    .saveTiles(response.releases)
                    .saveTiles(response.trending)
                    .saveTiles(response.recent)
                    .saveTiles(response.myPlaylists)
                    .saveTiles(response.playlists)
                    .saveTiles(response.categories)
                    .saveTiles(response.artists)
                    .saveTiles(response.next)
                    .saveTiles(response.popular)
                    .saveTiles(response.newest)
                    .saveTiles(response.newArtists)
                    .saveTiles(response.newAlbums)
                    .saveTiles(response.newSingles)
                    .saveTiles(response.newStories)
                    .saveTiles(response.continueWatching);
                    return response;
                }

                @Override
                public Single<MusicDashboardResponse> fetchPage(int page, Integer itemCount) {
                    // Ignores the page arguments. The whole dashboard for the content type comes
                    // from one request.
                    return ApiClient.getApi(MusicDashboardFragment.this.getHostActivity()).getDashboard(contentType);
                }
            };
            // Limits the loader to a single page, matching the single-request fetch.
            dashboardLoader.setPageLimit(1);
        }
        // Loads on the io scheduler and delivers on the main thread, because the handlers touch
        // binding views and the adapter.
        dashboardLoader.load(remote).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DataSourceBase.PageResult<MusicDashboardResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(DataSourceBase.PageResult<MusicDashboardResponse> result) {
                // The refresh spinner is stopped on success here and also on error below.
                binding.swipeRefresh.setRefreshing(false);
                applyDashboard(result);
            }

            @Override
            public void onError(Throwable t) {
                binding.swipeRefresh.setRefreshing(false);
                Logger.error("MusicDashboardFragment", t);
                // After logging, the error is turned into an ApiError, which shows a dialog on the
                // host activity.
                new ApiError(t).handleAndShowDialog(getHostActivity());
            }

            @Override
            public void onComplete() { }
        });
    }

    private void buildSections() {
        // Lays out placeholder sections before any data arrives, so the screen shows loading cells
        // immediately. The order of items here must match applyDashboard, which rebuilds the list
        // in the same order once data arrives.
        ArrayList<Object> items = new ArrayList<>();
        final MyApp app = getApp();
        final MusicDashboardFragment frag = this;
        items.add(new TextHeaderItem(getTitle(app)));
        // Banners use the screen title but hide it, since the text header above already shows it.
        bannersSection = new CollectionSection(getTitle(app), contentType + "_banners", contentType, this)
                .configureColumns(app, 0, 3)
                .setSpanCount(1)
                .setHideTitle(true)
                .showLoadingPlaceholders();
        items.add(bannersSection);

        // The title depends on the type: newest_videos for video, up_next for podcasts, and
        // new_releases_featured for music.
        int newReleasesTitle;
        if (isVideo) {
            newReleasesTitle = R.string.newest_videos;
        } else {
            newReleasesTitle = isPodcast ? R.string.up_next : R.string.new_releases_featured;
        }

        // Podcasts get no click listener on this section. Music and video open openNewReleases
        // with the chosen title.
        newReleasesSection = new CollectionSection(getString(newReleasesTitle), contentType + "_dashboard_new_releases", contentType, this)
                .configureColumns(app, 0, 0)
                .setSpanCount(1)
                .setClickListener(isPodcast ? null : (v) -> {
                    // newReleasesTitle is assigned exactly once above, so the lambda can capture it.
                    frag.openNewReleases(newReleasesTitle, v);
                })
                .showLoadingPlaceholders();
        // For video, this section is added further down, after categories.
        if (!isVideo) {
            items.add(newReleasesSection);
        }

        final String trendingTitle = isPodcast ? getString(R.string.trending_episodes) : getString(R.string.trending_now);

        trendingSection = new CollectionSection(trendingTitle, contentType + "_dashboard_trending_now", contentType, this)
                .configureColumns(app, 0, 2)
                .setSpanCount(3)
                .setClickListener((v) -> {
                    frag.openTrending(trendingTitle, v);
                })
                .showLoadingPlaceholders();
        // Video dashboards have no trending section.
        if (!isVideo) items.add(trendingSection);

        // Podcasts get popular shows. Music gets my playlists, public playlists, new albums, new
        // singles and new stories. Video gets none of these.
        if (isPodcast) {
            popularShowsSection = new CollectionSection(getString(R.string.popular_shows), contentType + "_dashboard_popular_shows", contentType, this)
                    .configureColumns(app, 0, 0)
                    .setSpanCount(1)
                    .setClickListener((v) -> frag.openPopularShows(v))
                    .showLoadingPlaceholders();
            items.add(popularShowsSection);
        } else if (!isVideo) {
            myPlaylistsSection = new CollectionSection(getString(R.string.my_playlists), contentType + "_dashboard_my_playlists", contentType, this)
                    .configureColumns(app, 0, 0)
                    .setSpanCount(1)
                    .setClickListener((v) -> frag.openMyPlaylists(v))
                    .showLoadingPlaceholders();
            items.add(myPlaylistsSection);
            publicPlaylistsSection = new CollectionSection(getString(R.string.tfs_playlists), contentType + "_dashboard_public_playlists", contentType, this)
                    .configureColumns(app, 0, 0)
                    .setSpanCount(1)
                    .setClickListener((v) -> frag.openPublicPlaylists(v))
                    .showLoadingPlaceholders();
            items.add(publicPlaylistsSection);
            newAlbumsSection = new CollectionSection(getString(R.string.new_albums), contentType + "_dashboard_new_albums", contentType, this)
                    .configureColumns(app, 0, 0)
                    .setSpanCount(1)
                    .setClickListener((v) -> frag.openNewAlbums(v))
                    .showLoadingPlaceholders();
            items.add(newAlbumsSection);
            newSinglesSection = new CollectionSection(getString(R.string.new_singles), contentType + "_dashboard_new_singles", contentType, this)
                    .configureColumns(app, 0, 0)
                    .setSpanCount(1)
                    .setClickListener((v) -> frag.openNewSingles(v))
                    .showLoadingPlaceholders();
            items.add(newSinglesSection);
            newStoriesSection = new CollectionSection(getString(R.string.new_stories), contentType + "_dashboard_new_stories", contentType, this)
                    .configureColumns(app, 0, 0)
                    .setSpanCount(1)
                    .setClickListener((v) -> frag.openNewStories(v))
                    .showLoadingPlaceholders();
            items.add(newStoriesSection);
        }
        if (!isVideo) {
            // Created for podcast and music. It is placed later, in the per-type tail below.
            recentlyListenedSection = new CollectionSection(getString(R.string.recently_listened), contentType + "_dashboard_recently_listened", contentType, this)
                    .configureColumns(app, 0, 2)
                    .setSpanCount(3)
                    .setClickListener((v) -> frag.openRecentlyListened(v))
                    .showLoadingPlaceholders();
        }
        categoriesSection = new CollectionSection(getString(R.string.categories), contentType + "_dashboard_categories", contentType, this)
                .configureColumns(app, 0, 4)
                .setSpanCount(1)
                .setClickListener((v) -> frag.openCategories(v))
                .showLoadingPlaceholders();
        // The tail order per type is: podcast gets categories then recently listened; video gets
        // categories, new releases, then continue watching; music gets recently listened, new
        // artists, categories, then browse artists.
        if (isPodcast) {
            items.add(categoriesSection);
            items.add(recentlyListenedSection);
        } else if (isVideo) {
            items.add(categoriesSection);
            items.add(newReleasesSection);
            continueWatchingSection = new CollectionSection(getString(R.string.continue_watching), contentType + "_dashboard_continue_watching", contentType, this)
                    .configureColumns(app, 0, 0)
                    .setSpanCount(1)
                    .setClickListener((v) -> frag.openContinueWatching(v))
                    .showLoadingPlaceholders();
            items.add(continueWatchingSection);
        } else {
            // Music
            items.add(recentlyListenedSection);
            newArtistsSection = new CollectionSection(getString(R.string.new_artists), contentType + "_dashboard_new_artists", contentType, this)
                    .configureColumns(app, 0, 1)
                    .setSpanCount(1)
                    .setClickListener((v) -> frag.openNewArtists(v))
                    .showLoadingPlaceholders();
            items.add(newArtistsSection);
            items.add(categoriesSection);
            browseArtistsSection = new CollectionSection(getString(R.string.browse_artists), contentType + "_dashboard_browse_artists", contentType, this)
                    .configureColumns(app, 0, 1)
                    .setSpanCount(1)
                    .setClickListener((v) -> frag.openArtists(v))
                    .showLoadingPlaceholders();
            items.add(browseArtistsSection);
        }

        // The adapter starts with the placeholder items. applyDashboard later swaps in the filled
        // list through updateDataSet.
        adapter = new ItemListAdapter(items, null, true);
        binding.recyclerView.setAdapter(adapter);
    }

    /**
     * Does nothing when the result or its data is null, which leaves the placeholders in place.
     * Otherwise it rebuilds the item list from the section objects made by buildSections, in the
     * same order, and adds featured categories at the end.
     */
    private void applyDashboard(DataSourceBase.PageResult<MusicDashboardResponse> result) {
        ArrayList<Object> items = new ArrayList<>();
        final MyApp app = getApp();
        if (result != null && result.data != null) {
            items.add(new TextHeaderItem(getTitle(app)));
            bannersSection.setItems(result.data.banners);
            items.add(bannersSection);
            // The data source depends on the type: newest for video, next for podcasts, and
            // releases for music.
            newReleasesSection.updateItems(isVideo ? result.data.newest : (isPodcast ? result.data.next : result.data.releases));
            if (!isVideo) {
                items.add(newReleasesSection);
            }
            if (!isVideo) {
                trendingSection.updateItems(result.data.trending);
                items.add(trendingSection);
            }
            if (isPodcast) {
                popularShowsSection.updateItems(result.data.popular);
                items.add(popularShowsSection);
            } else if (!isVideo) {
                myPlaylistsSection.updateItems(result.data.myPlaylists);
                items.add(myPlaylistsSection);
                publicPlaylistsSection.updateItems(result.data.playlists);
                items.add(publicPlaylistsSection);
                newAlbumsSection.updateItems(result.data.newAlbums);
                items.add(newAlbumsSection);
                newSinglesSection.updateItems(result.data.newSingles);
                items.add(newSinglesSection);
                newStoriesSection.updateItems(result.data.newStories);
                items.add(newStoriesSection);
                // Filled here for music, but added after recently listened in the tail below to
                // keep the buildSections order.
                newArtistsSection.updateItems(result.data.newArtists);
            }
            if (!isVideo) {
                recentlyListenedSection.updateItems(result.data.recent);
            }
            categoriesSection.updateItems(result.data.categories);
            if (isPodcast) {
                items.add(categoriesSection);
                items.add(recentlyListenedSection);
            } else if (isVideo) {
                items.add(categoriesSection);
                items.add(newReleasesSection);
                continueWatchingSection.updateItems(result.data.continueWatching);
                items.add(continueWatchingSection);
            } else {
                items.add(recentlyListenedSection);
                items.add(newArtistsSection);
                items.add(categoriesSection);
                browseArtistsSection.updateItems(result.data.artists);
                items.add(browseArtistsSection);
            }
            // Featured sections are made fresh on each apply and are not kept in fields. Their
            // cache keys are built from the category id.
            for (TfsFeaturedCategory category : result.data.featured) {
                // Skips featured entries that have no category or no items.
                if (category.category == null || AppUtil.isCollectionEmpty(category.data)) continue;
                final String cacheKey = "dashboard_featured_cat_" + category.category.id;
                CollectionSection section = new CollectionSection(category.category.getTitle(), cacheKey, contentType, this);
                section.configureColumns(app, 0, 0)
                        .setSpanCount(1);
                final MusicDashboardFragment frag = this;
                // Each lambda captures its own loop variable, so every section opens its own
                // category.
                section.setClickListener((v) -> frag.openFeaturedCategory(category, v));
                section.updateItems(category.data);
                items.add(section);
            }
            // Replaces the adapter's whole item list, through a raw List cast, with the list just
            // built.
            adapter.updateDataSet((java.util.List) items);
        }
    }

    private void openNewReleases(int newReleasesTitle, View v) {
        // Video goes to a content item list sorted "newest". Music goes to a collection list of
        // type "release".
        if (isVideo) {
            navigateTo(app.tfs.fragment.FragmentContentItemList.newInstance(
                    new FragmentContentItemList.MyArgs(getString(newReleasesTitle), contentType, "newest", null, null, null, null, false, false, false, null, null)));
        } else {
            navigateTo(FragmentCollectionList.newInstance(getString(newReleasesTitle), contentType, "release", null, null, null, null, null, false));
        }
    }

    private void openCategories(View v) {
        navigateTo(CategoryListFragment.newInstance(getString(R.string.categories), contentType, "popular", null));
    }

    private void openContinueWatching(View v) {
        // Uses the same arguments as the video new-releases list except for the title and a final
        // Boolean.TRUE.
        navigateTo(app.tfs.fragment.FragmentContentItemList.newInstance(
                new FragmentContentItemList.MyArgs(getString(R.string.continue_watching), contentType, "newest", null, null, null, null, false, false, false, null, Boolean.TRUE)));
    }

    private void openNewArtists(View v) {
        navigateTo(app.tfs.fragment.ArtistListFragment.newInstance(getString(R.string.new_artists), contentType, "recent", null, null, null, false));
    }

    private void openArtists(View v) {
        navigateTo(app.tfs.fragment.ArtistListFragment.newInstance(getString(R.string.artists), contentType, "popular", null, null, null, true));
    }

    private void openTrending(String trendingTitle, View v) {
        // The ninth argument is true for every type except podcasts.
        navigateTo(app.tfs.fragment.FragmentContentItemList.newInstance(
                new FragmentContentItemList.MyArgs(trendingTitle, contentType, "popular", null, null, null, null, false, !isPodcast, false, null, null)));
    }

    private void openPopularShows(View v) {
        navigateTo(FragmentCollectionList.newInstance(getString(R.string.popular_shows), contentType, "popular", null, null, null, null, null, true));
    }

    private void openMyPlaylists(View v) {
        navigateTo(PlaylistListFragment.newInstance(getString(R.string.my_playlists), contentType, "popular", null, false, null, true, null, false, true, false));
    }

    private void openPublicPlaylists(View v) {
        navigateTo(PlaylistListFragment.newInstance(getString(R.string.tfs_playlists), contentType, "popular", null, true, null, null, null, true, true, false));
    }

    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);
        // A missing argument defaults to "music", which selects the music layout.
        contentType = args.getString("contentType", "music");
        isPodcast = "podcast".equals(contentType);
        isVideo = "video".equals(contentType);
    }

    @Override
    public String getScreenName() {
        return "MusicDashboardFragment";
    }

    @Override
    public void onItemMenuClick(ContentItem item, int pos) {
        new TileContextMenu(this).onItemClicked(item);
    }

    @Override
    public void onItemClick(ContentItem item, int pos) {
        TileNavigator.openItem(this, item, false, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The binding must exist before onViewCreated and the loader callbacks, because both use
        // its views.
        binding = DashboardBinding.inflate(inflater, parent, false);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when online and the last load started more than five minutes ago. For
        // example, a load at 10:00 is skipped on a 10:03 resume and repeated on a 10:06 resume.
        if (NetworkUtils.NetworkState.isConnected()) {
            Calendar fiveMinutesAgo = Calendar.getInstance();
            fiveMinutesAgo.add(Calendar.MINUTE, -5);
            if (lastRefreshed.before(fiveMinutesAgo.getTime())) {
                loadDashboard(false);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.swipeRefresh.setEnabled(true);
        binding.swipeRefresh.setOnRefreshListener(() -> loadDashboard(true));
        setupToolbar(binding.toolbar, false);
        // On first creation, sections are built and loaded. When the view is recreated, the kept
        // adapter, already holding data, is just reattached.
        if (adapter == null) {
            buildSections();
            loadDashboard(false);
        } else {
            binding.recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Clears any refreshing state restored with the view, so the spinner does not stay
        // visible.
        binding.swipeRefresh.setRefreshing(false);
    }

    @Override
    public String getTitle(Context ctx) {
        // Returns the video, podcast or music title, matching the flags set in readArguments.
        return getString(isVideo ? R.string.videos : (isPodcast ? R.string.podcasts : R.string.music));
    }
}
