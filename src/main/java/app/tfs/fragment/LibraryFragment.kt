/*
 * Builds a library screen with music and podcast tabs, each a two-column grid of menu entries with
 * counts, followed by recently added or up-next items. A refresh first counts completed downloads
 * in the local database on an IO thread; when online it then loads server counts through a per-tab
 * ListDataSource, and when offline or on error it builds the menu from the data already at hand.
 * Each tab keeps its latest subscription so the next refresh disposes it, and every subscription
 * is also registered with the fragment's addDisposable. The selected tab lives in a ViewModel, and
 * on first creation refreshing waits until the pager selects this page.
 */
package app.tfs.fragment

import recycler.ItemListAdapter
import app.tfs.adapter.ItemAdapter
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.get
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.GridLayoutManager
import app.tfs.api.ApiClient
import app.tfs.R
import app.tfs.db.DbMain
import app.tfs.model.ContextMenuItem
import app.tfs.web.error.ApiError
import app.tfs.web.responses.LibraryCountsResponse
import com.google.android.material.tabs.TabLayout
import app.tfs.menu.NetworkUtils
import app.tfs.menu.TileContextMenu
import app.tfs.menu.TileNavigator
import config.AppFlags
import databinding.LibraryBinding
import datasource.DataSourceBase
import datasource.ListDataSource
import events.TileEvents
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleObserver
import app.header.ContentItem
import app.header.ContextMenuEntry
import app.header.ListTileItem
import app.header.SkeletonItem
import app.header.SquarePhotoItem
import app.header.TextHeaderItem
import observers.SimpleObserver
import navigation.TabHost
import query.QueryBuilder
import app.tfs.ui.DownloadedFragment
import app.tfs.ui.SearchFragment
import app.tfs.ui.ToolbarBaseFragment
import util.ListUtils
import util.Logger
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Serves as a pager page through onPagerSelected and as the listener for tiles in both lists: a
 * tile click opens the item, and a tile menu click opens a context menu for it.
 */
class LibraryFragment : ToolbarBaseFragment(), TabHost.TabPage, ContentItem.ItemListener {
    companion object {
        // Tab ids, also kept as the selected tab in the view model
        private const val TAB_MUSIC = 1
        /**
         * updateEmptyState and the search button handle TAB_VIDEO, but onViewCreated creates no
         * tab with this id and videoTab is never assigned in this class.
         */
        private const val TAB_VIDEO = 2
        private const val TAB_PODCAST = 3

        @JvmStatic
        fun create(): LibraryFragment {
            return LibraryFragment()
        }
    }

    /**
     * Assigned in onCreateView. Any method that touches it before then, including a refresh,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var viewBinding: LibraryBinding

    /**
     * Set in onViewCreated when a list had to start with skeleton placeholders. While it is true,
     * network, tile and tab-change events skip refreshing, and onPagerSelected runs the deferred
     * refresh and clears it.
     */
    private var pendingRefresh = false

    /**
     * Adapters and fetchers are fragment fields, not view fields, so they outlive a destroyed view
     * and onViewCreated attaches them again to the new RecyclerViews.
     */
    private var musicAdapter: ItemListAdapter? = null
    private var musicFetcher: ListDataSource<LibraryCountsResponse>? = null
    /**
     * Holds whichever stage of the music refresh subscribed last, either the download count or the
     * server load. refreshMusicCounts disposes it before starting again, so an older pipeline
     * cannot overwrite a newer menu.
     */
    private var musicDisposable: Disposable? = null
    private var podcastDisposable: Disposable? = null
    private var podcastFetcher: ListDataSource<LibraryCountsResponse>? = null
    private var podcastAdapter: ItemListAdapter? = null
    private var musicTab: TabLayout.Tab? = null
    private var podcastTab: TabLayout.Tab? = null
    private var videoTab: TabLayout.Tab? = null

    /**
     * Scoped to the fragment by viewModels(), so the selected tab survives view recreation and
     * configuration changes.
     */
    private val viewModel: LibraryViewModel by viewModels()

    class LibraryViewModel : ViewModel() {
        // Starts at TAB_MUSIC, so the fallback to the first tab's id in onViewCreated applies only
        // if something sets the value to null.
        val selectedTab = MutableLiveData<Int>(TAB_MUSIC)
    }

    // Online state, download totals and server counts gathered for one refresh
    private class LibraryData {
        var online: Boolean = false
        var musicDownloads: Int = 0
        var podcastDownloads: Int = 0
        /**
         * Null until a server load emits data. Both populate methods replace null with an empty
         * response before reading it.
         */
        var counts: LibraryCountsResponse? = null
    }

    /**
     * Builds the five music entries (songs, albums, artists, playlists, downloaded) with their
     * counts, adds a recently added section when the server sent one, and hands the list to
     * showMusicItems. Each click handler navigates to a list screen and returns true.
     */
    private fun populateMusicMenu(data: LibraryData) {
        val ctx = context
        val options = ArrayList<ContextMenuItem>()
        Logger.info("FragmentLibrary", "populating. online=${data.online}")
        // Mutates the caller's LibraryData, so later code that holds the same object sees the
        // empty response instead of null. The counts then come from a default-constructed inner
        // object rather than failing on a null chain.
        if (data.counts == null) {
            val emptyCounts = LibraryCountsResponse()
            emptyCounts.counts = LibraryCountsResponse.LibraryCountsResponseInner()
            data.counts = emptyCounts
        }
        options.add(
            ContextMenuItem(ctx, R.drawable.music_two, R.string.songs) {
                val title = getString(R.string.songs)
                navigateTo(
                    FragmentContentItemList.newInstance(
                        FragmentContentItemList.MyArgs(
                            title,
                            "music",
                            "alpha",
                            library = true,
                            showPlayAndShuffleButtons = true
                        )
                    )
                )
                true
            }.withCount(data.counts?.counts?.content).withEnabled(data.online)
        )
        options.add(
            ContextMenuItem(
                ctx,
                R.drawable.album,
                R.string.albums
            ) {
                val title = getString(R.string.albums)
                navigateTo(
                    FragmentCollectionList.newInstance(
                        title,
                        "music",
                        "alpha",
                        null,
                        null,
                        null,
                        null,
                        true,
                        true
                    )
                )
                true
            }.withCount(data.counts?.counts?.collection).withEnabled(data.online)
        )
        options.add(
            ContextMenuItem(
                ctx,
                R.drawable.artist_music,
                R.string.artists
            ) {
                val title = getString(R.string.artists)
                navigateTo(
                    ArtistListFragment.newInstance(
                        title,
                        "music",
                        "alpha",
                        null,
                        null,
                        true,
                        true
                    )
                )
                true
            }.withCount(data.counts?.counts?.artist).withEnabled(data.online)
        )
        options.add(
            ContextMenuItem(
                ctx,
                R.drawable.playlist_old,
                R.string.playlists
            ) {
                val title = getString(R.string.playlists)
                navigateTo(
                    PlaylistListFragment.newInstance(
                        title,
                        "music",
                        "alpha",
                        null,
                        null,
                        true,
                        null,
                        null,
                        true,
                        true,
                        false
                    )
                )
                true
            }.withCount(data.counts?.counts?.playlist).withEnabled(data.online)
        )
        options.add(
            ContextMenuItem(
                ctx,
                R.drawable.download,
                R.string.downloaded
            ) {
                navigateTo(DownloadedFragment.newInstance("music"))
                true
            }.withCount(data.musicDownloads)
        )

        // Recent items go after the menu entries. For example, five entries plus a latest list of
        // four gives five full-width rows, a full-width header, and four square tiles that the
        // span lookup pairs into two rows. An empty, non-null latest list still adds the header.
        val items = ContextMenuEntry.wrapItems(options)
        if (data.counts?.latest != null) {
            items.add(TextHeaderItem(getString(R.string.recently_added)).withPadding(true).withLargeText(true))

            // Copied into a local because counts is a mutable property of another object, and
            // Kotlin cannot smart-cast it across the loop.
            val recentLs = data.counts?.latest
            if (recentLs != null) {
                for (recent in recentLs) {
                    items.add(SquarePhotoItem(recent, 0, this).setPaddingEnabled(true))
                }
            }
        }
        showMusicItems(items)
    }

    /**
     * Same flow as the music menu with three entries (subscribed, in progress, downloaded). The
     * optional section here is up next, built from full-width list tiles with details hidden.
     */
    private fun populatePodcastMenu(data: LibraryData) {
        val ctx = context
        val options = ArrayList<ContextMenuItem>()
        Logger.info("FragmentLibrary", "populating. online=${data.online}")
        if (data.counts == null) {
            val emptyCounts = LibraryCountsResponse()
            emptyCounts.counts = LibraryCountsResponse.LibraryCountsResponseInner()
            data.counts = emptyCounts
        }
        options.add(
            ContextMenuItem(
                ctx,
                R.drawable.show_podcast,
                R.string.subscribed
            ) {
                val title = getString(R.string.subscribed)
                navigateTo(
                    FragmentCollectionList.newInstance(
                        title,
                        "podcast",
                        "alpha",
                        null,
                        null,
                        null,
                        null,
                        true,
                        true
                    )
                )
                true
            }.withCount(data.counts?.counts?.subscribed).withEnabled(data.online)
        )
        options.add(
            ContextMenuItem(
                ctx,
                R.drawable.show_podcast,
                R.string.in_progress
            ) {
                val title = getString(R.string.in_progress)
                navigateTo(
                    FragmentContentItemList.newInstance(
                        FragmentContentItemList.MyArgs(
                            title,
                            "podcast",
                            sort = "newest",
                            inProgress = true
                        )
                    )
                )
                true
            }.withCount(data.counts?.counts?.progress).withEnabled(data.online)
        )
        options.add(
            ContextMenuItem(
                ctx,
                R.drawable.download,
                R.string.downloaded
            ) {
                navigateTo(DownloadedFragment.newInstance("podcast"))
                true
            }.withCount(data.podcastDownloads)
        )

        val items = ContextMenuEntry.wrapItems(options)
        if (data.counts?.next != null) {
            items.add(TextHeaderItem(getString(R.string.up_next)).withPadding(true).withLargeText(true))

            // The run block only scopes nextLs and has no other effect.
            run {
                val nextLs = data.counts?.next
                if (nextLs != null) {
                    for (next in nextLs) {
                        items.add(ListTileItem(next, 0, this).setHorizontalPadding(true).setShowDetails(false))
                    }
                }
            }
        }
        showPodcastItems(items)
    }

    /**
     * updateEmptyState runs first so visibility matches the selected tab before any async work.
     * Both tabs are refreshed whichever one is visible.
     */
    private fun refreshAll(ignoreCache: Boolean) {
        updateEmptyState()
        refreshMusicCounts(ignoreCache)
        refreshPodcastCounts(ignoreCache)
    }

    /**
     * The connectivity snapshot taken here decides every later branch of this refresh, even if the
     * network changes midway. Only the music refresh enables or dims the search button, so its
     * state follows music refreshes.
     */
    private fun refreshMusicCounts(ignoreCache: Boolean) {
        val data = LibraryData()
        data.online = NetworkUtils.NetworkState.isConnected()

        if (data.online) {
            viewBinding.searchButton.isEnabled = true
            viewBinding.searchButton.alpha = 1f
        } else {
            viewBinding.searchButton.isEnabled = false
            viewBinding.searchButton.alpha = 0.5f
        }

        // Created once and reused on later refreshes. fetchPage ignores page and pageSize and
        // always issues the same music counts request.
        if (musicFetcher == null) {
            musicFetcher = object : ListDataSource<LibraryCountsResponse>(
                requireContext(),
                "library_counts_music",
                LibraryCountsResponse::class.java,
                false
            ) {
                override fun transform(data: LibraryCountsResponse): LibraryCountsResponse {
                    return data
                }

                override fun fetchPage(
                    page: Int,
                    pageSize: Int?
                ): Single<LibraryCountsResponse> {
                    return ApiClient.getApi(requireContext()).getLibraryCounts("music")
                }
            }
        }
        // Cancels whichever music stage is still running. For example, a network event during a
        // pull-to-refresh replaces the running refresh instead of letting two of them populate the
        // menu.
        musicDisposable?.dispose()
        Single.fromCallable {
            Logger.debug("FragmentLibrary", "refreshing. online=${data.online}")

            // Without a profile the query filters on -1, and the download count is whatever rows
            // match that id.
            val profile = getApp().appState.profile.get()
            val profileId = profile?.id ?: -1L

            // Counts tiles that are content items of type music with a completed download for this
            // profile. This runs on an IO thread because of the subscribeOn below.
            data.musicDownloads = QueryBuilder()
                .select("count(id)").from("tiles")
                .where("profile_id = ?", profileId)
                .where("type = ?", "content")
                .where("content_type = ?", "music")
                .where("download_status = ?", "complete")
                .queryInt(DbMain.instance.database)
            // Returns the same object that was captured, so result and data in the observer are
            // one instance.
            data
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<LibraryData> {
            // On failure only the spinner stops and a dialog is shown. The menu is not rebuilt, so
            // the skeleton or the previous items stay visible.
            override fun onError(e: Throwable) {
                viewBinding.swipeRefreshMusic.isRefreshing = false
                Logger.error("FragmentLibrary", e)
                ApiError(e).handleAndShowDialog(getHostActivity())
            }

            // Online, the spinner is left running until the server load finishes. Offline, the
            // menu is built right away with download totals and empty counts, which also disables
            // the server-backed entries.
            override fun onSuccess(result: LibraryData) {
                if (data.online) {
                    loadMusicCountsCached(ignoreCache, result)
                } else {
                    viewBinding.swipeRefreshMusic.isRefreshing = false
                    populateMusicMenu(result)
                }
            }

            // Registered with the fragment so it is disposed with it, and also kept so the next
            // refresh can cancel it.
            override fun onSubscribe(d: Disposable) {
                this@LibraryFragment.addDisposable(
                    d
                )
                musicDisposable = d
            }
        })
    }

    /**
     * Mirrors refreshMusicCounts for podcasts, with its own fetcher, disposable and swipe layout,
     * but leaves the search button untouched.
     */
    private fun refreshPodcastCounts(
        ignoreCache: Boolean,
    ) {
        val data = LibraryData()
        data.online = NetworkUtils.NetworkState.isConnected()

        if (podcastFetcher == null) {
            podcastFetcher =
                object : ListDataSource<LibraryCountsResponse>(
                    requireContext(),
                    "library_counts_podcast",
                    LibraryCountsResponse::class.java,
                    false
                ) {
                    override fun transform(data: LibraryCountsResponse): LibraryCountsResponse {
                        return data
                    }

                    override fun fetchPage(
                        page: Int,
                        pageSize: Int?
                    ): Single<LibraryCountsResponse> {
                        return ApiClient.getApi(requireContext())
                            .getLibraryCounts("podcast")
                    }
                }
        }
        // Cancels only the previous podcast pipeline, so music and podcast refreshes never cancel
        // each other.
        podcastDisposable?.dispose()
        Single.fromCallable {
            Logger.debug("FragmentLibrary", "refreshing podcasts. online=${data.online}")
            val profile = getApp().appState.profile.get()
            val profileId = profile?.id ?: -1L

            data.podcastDownloads = QueryBuilder()
                .select("count(id)")
                .from("tiles")
                .where("profile_id = ?", profileId)
                .where("type = ?", "content")
                .where("content_type = ?", "podcast")
                .where("download_status = ?", "complete")
                .queryInt(DbMain.instance.database)
            data
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<LibraryData> {
            override fun onError(e: Throwable) {
                viewBinding.swipeRefreshPodcasts.isRefreshing = false
                Logger.error("FragmentLibrary", e)
                ApiError(e).handleAndShowDialog(getHostActivity())
            }

            override fun onSuccess(result: LibraryData) {
                if (data.online) {
                    loadPodcastCountsCached(ignoreCache, result)
                } else {
                    viewBinding.swipeRefreshPodcasts.isRefreshing = false
                    populatePodcastMenu(result)
                }
            }

            override fun onSubscribe(d: Disposable) {
                this@LibraryFragment.addDisposable(
                    d
                )
                podcastDisposable = d
            }
        })
    }

    /**
     * Subscribes to the fetcher's Observable and stores this subscription in musicDisposable, so
     * the next refresh cancels the server load rather than the finished count query. If
     * musicFetcher is null, the whole chain is skipped and the spinner keeps running.
     */
    private fun loadMusicCountsCached(ignoreCache: Boolean, data: LibraryData) {
        musicFetcher?.load(ignoreCache)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object : Observer<DataSourceBase.PageResult<LibraryCountsResponse>> {
                override fun onSubscribe(disposable: Disposable) {
                    addDisposable(disposable)
                    musicDisposable = disposable
                }

                override fun onError(e: Throwable) {
                    Logger.error("FragmentLibrary", e)
                    viewBinding.swipeRefreshMusic.isRefreshing = false
                    // A failed load still builds the menu, with counts replaced by an empty
                    // response, so the local download entry remains reachable.
                    populateMusicMenu(data)
                }

                // Every emission stops the spinner, but only one carrying data rebuilds the menu.
                // An emission with null data leaves the skeleton or previous items in place, and
                // several emissions redraw the list several times.
                override fun onNext(result: DataSourceBase.PageResult<LibraryCountsResponse>) {
                    viewBinding.swipeRefreshMusic.isRefreshing = false
                    if (result.data != null) {
                        data.counts = result.data
                        populateMusicMenu(data)
                    }
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * Podcast counterpart of loadMusicCountsCached, with the same handling of errors, null data
     * and repeated emissions.
     */
    private fun loadPodcastCountsCached(ignoreCache: Boolean, data: LibraryData) {
        podcastFetcher?.load(ignoreCache)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object : Observer<DataSourceBase.PageResult<LibraryCountsResponse>> {
                override fun onError(e: Throwable) {
                    Logger.error("FragmentLibrary", e)
                    viewBinding.swipeRefreshPodcasts.isRefreshing = false
                    populatePodcastMenu(data)
                }

                override fun onSubscribe(disposable: Disposable) {
                    addDisposable(disposable)
                    podcastDisposable = disposable
                }

                override fun onNext(result: DataSourceBase.PageResult<LibraryCountsResponse>) {
                    viewBinding.swipeRefreshPodcasts.isRefreshing = false
                    val counts = result.data
                    if (counts != null) {
                        data.counts = counts
                        populatePodcastMenu(data)
                    }
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * Reuses the adapter only when it is the one attached to the RecyclerView, swapping its data
     * and keeping the view. Otherwise it creates and attaches a fresh adapter, which is how the
     * first skeleton list is installed.
     */
    private fun showMusicItems(items: ArrayList<Any>) {
        if (musicAdapter != null && viewBinding.recyclerMusic.adapter === musicAdapter) {
            musicAdapter?.updateDataSet(items as List<ItemAdapter>, true)
            updateEmptyState()
            return
        }
        musicAdapter = ItemListAdapter(items, null, true)
        viewBinding.recyclerMusic.adapter = musicAdapter
        updateEmptyState()
    }

    /**
     * Same reuse-or-create logic as showMusicItems, for the podcast list.
     */
    private fun showPodcastItems(items: ArrayList<Any>) {
        if (podcastAdapter != null && viewBinding.recyclerPodcast.adapter === podcastAdapter) {
            podcastAdapter?.updateDataSet(items as List<ItemAdapter>, true)
            updateEmptyState()
            return
        }
        podcastAdapter = ItemListAdapter(items, null, true)
        viewBinding.recyclerPodcast.adapter = podcastAdapter
        updateEmptyState()
    }

    /**
     * Shows the swipe layout of the selected tab and hides the other. The placeholder message
     * appears when that tab's adapter is missing or has a mainItemCount of zero. A null tab value
     * is treated as music, and the video tab always shows the coming-soon image and text.
     */
    private fun updateEmptyState() {
        when (viewModel.selectedTab.value) {
            null, TAB_MUSIC -> {
                viewBinding.swipeRefreshMusic.visibility = View.VISIBLE
                viewBinding.swipeRefreshPodcasts.visibility = View.GONE
                viewBinding.imageViewVideo.visibility = View.GONE
                viewBinding.comingSoon.setText(R.string.no_results)
                val adapter = musicAdapter
                viewBinding.relativeLayoutComingSoon.visibility = if (adapter != null && adapter.mainItemCount != 0) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
            TAB_VIDEO -> {
                viewBinding.swipeRefreshMusic.visibility = View.GONE
                viewBinding.swipeRefreshPodcasts.visibility = View.GONE
                viewBinding.imageViewVideo.visibility = View.VISIBLE
                viewBinding.imageViewVideo.setImageResource(R.drawable.video)
                viewBinding.comingSoon.setText(R.string.coming_soon)
                viewBinding.relativeLayoutComingSoon.visibility = View.VISIBLE
            }
            TAB_PODCAST -> {
                viewBinding.swipeRefreshMusic.visibility = View.GONE
                viewBinding.swipeRefreshPodcasts.visibility = View.VISIBLE
                viewBinding.imageViewVideo.visibility = View.GONE
                viewBinding.comingSoon.setText(R.string.no_results)
                val adapter = podcastAdapter
                if (adapter != null && adapter.mainItemCount != 0) {
                    viewBinding.relativeLayoutComingSoon.visibility = View.GONE
                } else {
                    viewBinding.relativeLayoutComingSoon.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * A new TileContextMenu is built on every click, so no menu state carries over between items.
     */
    override fun onItemMenuClick(item: ContentItem, position: Int) {
        val menu = TileContextMenu(this)
        menu.onItemClicked(item)
    }

    override fun getTitle(context: Context): String {
        return context.getString(R.string.library)
    }

    override fun getScreenName(): String {
        return "FragmentLibrary"
    }

    /**
     * Runs the refresh deferred by onViewCreated only once. After the flag is cleared, network,
     * tile and tab events drive the refreshes.
     */
    override fun onPagerSelected() {
        Logger.debug("FragmentLibrary", "FragmentLibrary selected by pager")
        if (pendingRefresh) {
            refreshAll(false)
            pendingRefresh = false
        }
    }

    override fun onItemClick(item: ContentItem, position: Int) {
        TileNavigator.openItem(this, item, false, false)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = LibraryBinding.inflate(inflater, container, false)

        // Binds the profile image when the view is inflated, before onViewCreated wires the lists
        // and tabs.
        bindProfileImage(this, viewBinding.profileImage, null, null)

        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Two columns. The lookup gives round and square tiles one column and all other rows both,
        // so menu entries and headers fill the width while photo tiles pair up.
        val musicLayoutManager = GridLayoutManager(view.context, 2)
        // Round and square tiles take one column, everything else spans the row
        musicLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Before an adapter exists there are no view types to check, so every position
                // spans the full width.
                if (musicAdapter == null) {
                    return 2
                }
                val itemType = musicAdapter?.getItemViewType(position)
                return if (itemType == R.layout.content_layout_round || itemType == R.layout.content_layout_square) 1 else 2
            }
        }
        viewBinding.recyclerMusic.layoutManager = musicLayoutManager
        val horizontalPadding =
            resources.getDimensionPixelSize(R.dimen.horizontal_padding_half)
        viewBinding.recyclerMusic.setPadding(
            horizontalPadding,
            0,
            horizontalPadding,
            resources.getDimensionPixelSize(R.dimen.list_safety_padding)
        )

        // Pulling either list refreshes both tabs with ignoreCache set to true, which is passed
        // through to the fetchers' load.
        viewBinding.swipeRefreshMusic.isEnabled = true
        viewBinding.swipeRefreshMusic.setOnRefreshListener { refreshAll(true) }

        val podcastLayoutManager = GridLayoutManager(view.context, 2)
        podcastLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                if (podcastAdapter == null) {
                    return 2
                }
                val itemType = podcastAdapter?.getItemViewType(position)
                return if (itemType == R.layout.content_layout_round || itemType == R.layout.content_layout_square) 1 else 2
            }
        }
        viewBinding.recyclerPodcast.layoutManager = podcastLayoutManager
        viewBinding.recyclerPodcast.setPadding(
            horizontalPadding,
            0,
            horizontalPadding,
            resources.getDimensionPixelSize(R.dimen.list_safety_padding)
        )

        viewBinding.swipeRefreshPodcasts.isEnabled = true
        viewBinding.swipeRefreshPodcasts.setOnRefreshListener { refreshAll(true) }

        // Both adapters exist when the view is recreated while the fragment lives on, for example
        // on return from the back stack. Then they are reattached and refreshed at once. On first
        // creation each list gets five skeleton placeholders and refreshing waits for
        // onPagerSelected.
        var hasAdapters = false
        if (musicAdapter != null) {
            viewBinding.recyclerMusic.adapter = musicAdapter
            hasAdapters = true
        } else {
            val items = ArrayList<Any>()
            items.add(SkeletonItem(101, 0).setVisibleCount(5L))
            showMusicItems(items)
            pendingRefresh = true
        }
        if (podcastAdapter != null) {
            viewBinding.recyclerPodcast.adapter = podcastAdapter
            hasAdapters = true
        } else {
            val items = ArrayList<Any>()
            items.add(SkeletonItem(101, 0).setVisibleCount(5L))
            showPodcastItems(items)
            pendingRefresh = true
        }

        if (hasAdapters) {
            refreshAll(false)
        }
        // The emitted online value is ignored, because refreshAll reads connectivity again. Each
        // change refreshes both tabs unless a deferred refresh is still pending.
        NetworkUtils.NetworkState.observe()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SimpleObserver<Boolean>() {

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(online: Boolean) {
                    if (!pendingRefresh) {
                        refreshAll(false)
                    }
                }
            })
        // Tile changes, such as downloads finishing, refresh both tabs so download counts stay
        // current. These refreshes are also skipped while pendingRefresh is set.
        TileEvents.observeChanges().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SimpleObserver<Boolean>() {

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(hasAny: Boolean) {
                    if (!pendingRefresh) {
                        refreshAll(false)
                    }
                }
            })

        // Read before any tab is added or the selection listener is registered, so it holds the
        // tab chosen before the view was recreated.
        val selectedTab = viewModel.selectedTab.value

        val profile = getApp().appState.profile.get()
        // A music-only build always gets just the music tab. Otherwise each tab appears when the
        // profile allows it, and a profile without an allowed object gets both.
        if (AppFlags.IS_MUSIC_ONLY) {
            musicTab = viewBinding.mediaTabs.newTab().setText(R.string.music)
                .setId(TAB_MUSIC)
            viewBinding.mediaTabs.addTab(musicTab!!)
        } else {
            if (profile?.allowed == null || ListUtils.isTrue(
                    profile.allowed?.music
                )
            ) {
                musicTab = viewBinding.mediaTabs.newTab().setText(R.string.music)
                    .setId(TAB_MUSIC)
                viewBinding.mediaTabs.addTab(musicTab!!)
            }

            if (profile?.allowed == null || ListUtils.isTrue(
                    profile.allowed?.podcast
                )
            ) {
                podcastTab = viewBinding.mediaTabs.newTab().setText(R.string.podcasts)
                    .setId(TAB_PODCAST)
                viewBinding.mediaTabs.addTab(podcastTab!!)
            }
        }

        // Ensures at least one tab exists, so reading mediaTabs[0] below cannot fail.
        if (viewBinding.mediaTabs.tabCount == 0) {
            musicTab = viewBinding.mediaTabs.newTab().setText(R.string.music)
                .setId(TAB_MUSIC)
            viewBinding.mediaTabs.addTab(musicTab!!)
        }

        // restore previous tab selection if available
        val tabToSelect = selectedTab ?: viewBinding.mediaTabs[0].id
        // With a single tab there is nothing to switch between, so the tab bar is hidden.
        if (viewBinding.mediaTabs.tabCount == 1) {
            viewBinding.mediaTabs.visibility = View.GONE
        }
        // When the stored id has no matching tab, for example a podcast id after podcasts became
        // disallowed, no explicit selection is made and TabLayout keeps the first added tab
        // selected.
        when (tabToSelect) {
            TAB_MUSIC -> musicTab?.let { viewBinding.mediaTabs.selectTab(it) }
            TAB_VIDEO -> videoTab?.let { viewBinding.mediaTabs.selectTab(it) }
            TAB_PODCAST -> podcastTab?.let { viewBinding.mediaTabs.selectTab(it) }
        }

        // Registered after the restore step, so the selection made while restoring does not write
        // back into the ViewModel.
        viewBinding.mediaTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewModel.selectedTab.value = tab.id
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        // LiveData delivers the current value once the view lifecycle starts, so this also
        // triggers a refresh on creation unless one is pending. Each refresh disposes the previous
        // pipelines, so overlapping calls end with the latest one.
        viewModel.selectedTab.observe(viewLifecycleOwner) {
            if (!pendingRefresh) {
                refreshAll(false)
            }
        }

        // Maps the selected tab to a media type, defaulting to music, and passes whether the
        // device is offline at the time of the click.
        viewBinding.searchButton.setOnClickListener {
            val selectedTabId = viewModel.selectedTab.value ?: TAB_MUSIC
            val mediaType = when (selectedTabId) {
                TAB_VIDEO -> "video"
                TAB_PODCAST -> "podcast"
                else -> "music" // default to music
            }
            navigateTo(
                SearchFragment.newInstance(
                    mediaType,
                    !NetworkUtils.NetworkState.isConnected()
                )
            )
        }
    }
}
