/*
 * Shows a paged list of content tiles from the API, filtered by the parcelled MyArgs.
 * createDataSource builds a cache key from those filters and gives it to ContentItemLoader. The
 * loader fetches each page with buildRequest and saves its tiles through TileSaver. onPageLoaded
 * then copies the loaded tiles into the fragment's items list. A row click or the play/shuffle
 * header sends items and a row index to a hosting MediaActivityBase.
 */
package app.tfs.fragment

import android.content.Context
import android.os.Parcelable
import android.text.TextUtils
import app.tfs.activity.MediaActivityBase
import app.tfs.db.TileSaver
import app.tfs.model.TfsTile
import app.tfs.web.responses.PagedResponse
import io.reactivex.rxjava3.core.Single
import app.header.ContentItem
import app.header.PlayShuffleHeaderItem
import navigation.NavigableFragment
import conversion.booleanToInteger
import app.tfs.api.ApiClient
import datasource.DataSourceBase
import datasource.ListDataSource
import fragmentargs.ArgsHost
import fragmentargs.FragmentArgs
import utils.isSameValue
import utils.orFalse
import recycler.ItemListAdapter
import kotlinx.parcelize.Parcelize

class FragmentContentItemList: EndlessListFragment(), PlayShuffleHeaderItem.ShuffleActionListener, ArgsHost {
    private var shuffleSection: PlayShuffleHeaderItem? = null
    /**
     * Page numbers above 1 already appended to items. It is reset to empty on page 1, so before
     * page 1 arrives the null safe calls skip any later page.
     */
    private var loadedPages: ArrayList<Int>? = null
    /**
     * Tiles gathered across loaded pages and handed to playback; stays null until page 1 loads.
     */
    private var items: ArrayList<TfsTile>? = null

    private val args: MyArgs by lazy {
        // The `!!` throws if no MyArgs can be read from the arguments.
        FragmentArgs.readArgs("PARCEL_ARGUMENTS", arguments, MyArgs::class)!!
    }

    @Parcelize
    data class MyArgs(
            val title: String,
            val contentType: String,
            val sort: String,
            val category_id: Long? = null,
            val artist_id: Long? = null,
            val featured_artist_id: Long? = null,
            val library: Boolean? = null,
            val supportSortChange: Boolean = true,
            val showPlayAndShuffleButtons: Boolean = false,
            val showSearch: Boolean = true,
            val collectionId: Long? = null,
            val inProgress: Boolean?=null
    ): Parcelable

    override fun onAdapterCreated(adapter: ItemListAdapter) {
        super.onAdapterCreated(adapter)

        if (args.showPlayAndShuffleButtons) {
            // The header is built once and reused when the adapter is recreated; only its count is
            // refreshed.
            if (shuffleSection == null) {
                shuffleSection = PlayShuffleHeaderItem("play_shuffle", items?.size?: 0, this)
            } else {
                shuffleSection?.setShuffleCount(items?.size?: 0)
            }

            shuffleSection?.let { adapter.addScrollableHeader(it) }
        }
    }

    override fun createDataSource(): DataSourceBase<*> {
        // Every filter is appended, and nulls appear as "null". For example podcast/newest with no
        // other filters gives "content_item_listpodcast_newest_null_null_null_null_null_null", so
        // each filter combination caches separately.
        val cacheKey = StringBuilder("content_item_list").apply {
            append(args.contentType)
            append("_")
            append(args.sort)
            append("_")
            append(args.category_id)
            append("_")
            append(args.artist_id)
            append("_")
            append(args.featured_artist_id)
            append("_")
            append(args.library)
            append("_")
            append(args.collectionId)
            append("_")
            append(args.inProgress)
        }.toString()

        return ContentItemLoader(cacheKey, this, owner, TfsTile::class.java)
    }

    override fun onAction(shuffles: Boolean, rowIndex: Int) {
        val activity = activity
        // Nothing plays when the host activity is not a MediaActivityBase.
        if (activity is MediaActivityBase) {
            activity.playMediaList(items, true, shuffles, false, false, rowIndex)
        }
    }

    override fun getTitle(context: Context) = args.title

    override fun onItemClick(item: ContentItem, position: Int) {
        // A click starts unshuffled playback, using the adapter position directly as the row
        // index.
        onAction(false, position)
    }

    override fun createOptions() = ListOptions("FragmentContentItemList").apply {
        defaultSort = args.sort
        alphaSortEnabled = true
        hasViewToggle = true
        viewToggleVisible = false
        rememberViewMode = false
        listSpanCount = 2
        gridSpanCount = 0
        libraryList = args.library.orFalse()
        gridEnabled = false
        showSearch = args.showSearch
        // Enabled only for podcasts inside a collection.
        podcastFilter = (args.contentType == "podcast" && args.collectionId != null)

        // When sort changes are not supported, sortKeys keeps whatever default ListOptions has.
        if (args.supportSortChange) {
            sortKeys = if (args.contentType == "podcast") {
                arrayOf("newest", "oldest", "popular")
            } else {
                arrayOf("alpha", "popular", "release")
            }
        }
    }

    override fun getScreenName() = "FragmentContentItemList"

    class ContentItemLoader(cacheKey: String,
                            private val fragment: FragmentContentItemList,
                            navigableFragment: NavigableFragment,
                            clazz: Class<*>
    ): ListDataSource<PagedResponse<TfsTile>>(navigableFragment, cacheKey, clazz, true) {
        override fun transform(data: PagedResponse<TfsTile>): PagedResponse<TfsTile> {
            // Tiles from every fetched page are persisted before the page is returned unchanged.
            val saver = TileSaver(fragment.context)
            saver.saveTiles(data.data)

            return data
        }

        fun buildRequest(page: Int, pageSize: Int): Single<PagedResponse<TfsTile>> {
            val args = fragment.args
            // Sort and search are read from the view model on each call, so a changed sort or
            // query affects the next fetch.
            val sort = fragment.viewModel.sortKey
            val searchQuery = fragment.viewModel.searchText

            return ApiClient.getApiForFragment(fragment.owner).getContents(
                    args.contentType,
                    page,
                    pageSize,
                    sort,
                    searchQuery,
                    args.category_id,
                    args.artist_id,
                    args.featured_artist_id,
                    args.library.booleanToInteger(),
                    args.collectionId,
                    0,
                    args.inProgress.booleanToInteger()
            )
        }

        /**
         * Throws if the base class passes a null page size.
         */
        override fun fetchPage(page: Int, pageSize: Int?) = buildRequest(page, pageSize!!)

        override fun isCacheable(): Boolean {
            val sort = fragment.viewModel.sortKey
            val searchQuery = fragment.viewModel.searchText

            // Results are cached only for the starting sort with an empty or null search. Filtered
            // or re-sorted lists are always fetched fresh.
            return isSameValue(fragment.args.sort, sort)
                    && TextUtils.isEmpty(searchQuery)
        }

        override fun onPageLoaded(context: Context, result: DataSourceBase.PageResult<PagedResponse<TfsTile>>): Boolean {
            val handled = super.onPageLoaded(context, result)

            // Page 1 replaces items with that page's list and clears loadedPages, which restarts
            // accumulation after a refresh.
            if (result.page == 1) {
                fragment.items = result.data.data
                fragment.loadedPages = ArrayList()
            } else if (fragment.loadedPages?.contains(result.page) != true) {
                // Append each later page only once
                fragment.loadedPages?.add(result.page)
                fragment.items?.addAll(result.data.data
                )
            }

            return handled
        }
    }

    companion object {
        /**
         * Packs the args into a new fragment so that the lazy args property can read them back
         * later.
         */
        @JvmStatic
        fun newInstance(args: MyArgs) = FragmentArgs.create(FragmentContentItemList(), args)
    }
}
