/*
 * Answers a media browser's library requests by mapping each mediaId of a fixed tree to a list of
 * MediaItems. onGetLibraryRoot hands out a root item whose id, MEDIA_ROOT_ID, comes back as the
 * parentId of onGetChildren. onGetChildren first refuses users without a token and then dispatches
 * on the parentId: fixed tab ids select a loader, and the prefixes artist/, collection/, playlist/
 * and category/ carry the numeric id of the node. Most loaders call the API synchronously with
 * blockingGet inside a coroutine on Dispatchers.IO, build items through buildMediaItem, and turn
 * any thrown error into ERROR_BAD_VALUE. Collections, playlists and single tiles are read from the
 * local database when there is no network, and the tile used is saved through TileSaver; onGetItem
 * reuses those two loaders to resolve ids outside the browse tree.
 */
package app.tfs.auto

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService.LibraryParams
import androidx.media3.session.MediaLibraryService.MediaLibrarySession
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionError
import app.tfs.api.ApiClient
import app.tfs.MyApp
import app.tfs.R
import app.tfs.activity.ActivityStartup
import app.tfs.db.DbMain
import app.tfs.db.TileRepository
import app.tfs.db.TileSaver
import app.tfs.media.TfsMediaSource
import app.tfs.model.TfsTile
import browse.NavHelper
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.guava.future
import util.Logger
import app.tfs.menu.NetworkUtils
import query.TileQuery

/**
 * Builds the media library tree that Android Auto browses.
 */
class AndroidAutoNavHelper : NavHelper {
    /**
     * Completes at once with one browsable folder item, MEDIA_ROOT_ID, which is the key
     * onGetChildren matches for the top level. For an automotive controller the content-style
     * hints are written into the params extras, using a new empty LibraryParams when none was
     * passed, so the result carries them back to the car. For any other controller the params are
     * returned as received, and may be null.
     */
    override fun onGetLibraryRoot(context: Context, session: MediaLibrarySession, browser: MediaSession.ControllerInfo, params: LibraryParams?): ListenableFuture<LibraryResult<MediaItem>> {
        var actualParams = params
        if (session.isAutomotiveController(browser)) {
            // Browsable items shown as grid, playable items as list
            actualParams = params ?: LibraryParams.Builder().build()
            // The let block always runs here, because actualParams was just set to a non-null
            // value; the hints go into the extras Bundle of that params object itself.
            actualParams?.let {
                it.extras.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 2)
                it.extras.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 1)
            }
        }
        return Futures.immediateFuture(
            LibraryResult.ofItem(buildMediaItem("Root", "MEDIA_ROOT_ID", isPlayable = false, isBrowsable = true, mediaType =  MediaMetadata.MEDIA_TYPE_FOLDER_MIXED), actualParams)
        )
    }

    /**
     * Returns the children of parentId for the requested page. The order of steps matters: the
     * style hints are added first, the token check next, and only then is the id dispatched, so no
     * loader and no network call runs for a user without a token. Tab ids are matched first, and
     * any other id is matched by prefix.
     */
    override fun onGetChildren(context: Context, session: MediaLibrarySession, browser: MediaSession.ControllerInfo, parentId: String, page: Int, pageSize: Int, libraryParams: LibraryParams?): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
        var params = libraryParams
        // The same hint setup as onGetLibraryRoot, so every child list returned to a car carries
        // these hints in its params.
        if (session.isAutomotiveController(browser)) {
            params = params ?: LibraryParams.Builder().build()
            params?.let {
                it.extras.putInt(
                    "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT",
                    2
                )
                it.extras.putInt(
                    "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT",
                    1
                )
            }
        }

        // Not logged in:  Error with resolution intent to launch ActivityStartup
        if (MyApp.getInstance(context).appState.token.get() == null) {
            // The PendingIntent wraps an explicit intent to ActivityStartup with request code 0,
            // so the car host can launch the log-in screen on the user's behalf.
            val activityStartupIntent = Intent(context, ActivityStartup::class.java)
            val pendingIntent = PendingIntent.getActivity(context, 0, activityStartupIntent, PendingIntent.FLAG_IMMUTABLE)
            // This error result builds its own LibraryParams and ignores the hinted params above.
            // Its extras hold the button label from R.string.log_in and the same PendingIntent
            // under two keys, so hosts reading either key can offer the log-in action.
            return Futures.immediateFuture(
                LibraryResult.ofError(-102,
                    LibraryParams.Builder().setExtras(
                        Bundle().apply {
                            putString(
                                "android.media.extras.ERROR_RESOLUTION_ACTION_LABEL",
                                context.getString(R.string.log_in)
                            )
                            putParcelable(
                                "android.media.extras.ERROR_RESOLUTION_ACTION_INTENT",
                                pendingIntent
                            ) // Android Auto
                            putParcelable(
                                "androidx.media.PlaybackStateCompat.Extras.ERROR_RESOLUTION_USING_CAR_APP_LIBRARY_INTENT",
                                pendingIntent
                            )
                        }
                    ).build()
                )
            )
        }
        // Every branch yields a ListenableFuture. Static lists complete at once, while branches
        // that reach the network or the database run their loader on Dispatchers.IO through
        // future, so blockingGet never blocks the caller's thread. The loaders catch every
        // Throwable and return an error result instead, so these futures complete normally.
        return when (parentId) {
            // Initial tabs
            "MEDIA_ROOT_ID" -> {
                // The top level has two browsable tabs, whose ids TAB_HOME and TAB_BROWSE are
                // handled by the next two branches.
                Futures.immediateFuture(
                    LibraryResult.ofItemList(
                        ImmutableList.of(
                            buildMediaItem(
                                title = "Home",
                                mediaId = "TAB_HOME",
                                isPlayable = false,
                                isBrowsable = true,
                                mediaType = MediaMetadata.MEDIA_TYPE_FOLDER_MIXED
                            ),
                            buildMediaItem(
                                title = "Browse",
                                mediaId = "TAB_BROWSE",
                                isPlayable = false,
                                isBrowsable = true,
                                mediaType = MediaMetadata.MEDIA_TYPE_FOLDER_ARTISTS
                            )
                        ),
                        params
                    )
                )
            }

            "TAB_HOME" -> {
                //Home tab: popular music
                CoroutineScope(Dispatchers.IO).future {
                    // Home makes the same popular-music request as TAB_TRENDING, but its items are
                    // browsable and carry the single-item hint.
                    loadHomeMusic(context, params, page, pageSize)
                }
            }

            "TAB_BROWSE" -> {
                //Browse tab -> Sub list
                CoroutineScope(Dispatchers.IO).future {
                    // The Browse list needs no network, yet it still goes through an IO future
                    // like the other tabs.
                    loadBrowseTabs(context, params, page, pageSize)
                }
            }

            "TAB_NEW_RELEASES" -> {
                // Reached from the New Releases entry that loadBrowseTabs adds.
                CoroutineScope(Dispatchers.IO).future {
                    loadNewReleases(context, params, page, pageSize)
                }

            }

            "TAB_TRENDING" -> {
                CoroutineScope(Dispatchers.IO).future {
                    loadTrending(context, params, page, pageSize)
                }

            }

            "TAB_24SIX_PLAYLISTS" -> {
                // Featured playlists and the user's own playlists use separate loaders that differ
                // in one getPlaylists argument.
                CoroutineScope(Dispatchers.IO).future {
                    loadFeaturedPlaylists(context, params, page, pageSize)
                }
            }

            "TAB_TORAH" -> {
                CoroutineScope(Dispatchers.IO).future {
                    // TAB_TORAH and TAB_STORIES reuse the category loader with a fixed id string,
                    // which is parsed exactly like an id arriving through the category/ prefix
                    // below. For category/84, loadCategoryPage switches the media type to podcast.
                    loadCategoryPage(context, params, page, pageSize, "category/84")
                }
            }

            "TAB_STORIES" -> {
                CoroutineScope(Dispatchers.IO).future {
                    loadCategoryPage(context, params, page, pageSize, "category/78")
                }
            }

            "TAB_CATEGORIES" -> {
                //Categories
                CoroutineScope(Dispatchers.IO).future {
                    // Each category it lists carries the id category/ plus the tag id, which comes
                    // back to the category/ branch below.
                    loadCategories(context, params, page, pageSize)
                }

            }

            "TAB_ARTISTS" -> {
                //Artists
                CoroutineScope(Dispatchers.IO).future {
                    loadArtists(context, params, page, pageSize)
                }

            }

            "TAB_ALBUMS" -> {
                //Albums
                CoroutineScope(Dispatchers.IO).future {
                    loadAlbums(context, params, page, pageSize)
                }
            }

            "TAB_PLAYLISTS" -> {
                CoroutineScope(Dispatchers.IO).future {
                    loadPlaylists(context, params, page, pageSize)
                }
            }

            else -> {
                when {
                    // Prefixed ids hold a number after the slash, so artist/42 names artist 42.
                    // The loaders split on / and parse the second part, and a non-numeric part
                    // ends in ERROR_BAD_VALUE.
                    parentId.startsWith("artist/") -> {
                        // Get all tiles for an artist
                        CoroutineScope(Dispatchers.IO).future { loadArtistMusic(context, params, page, pageSize, parentId) }
                    }

                    parentId.startsWith("collection/") -> {
                        CoroutineScope(Dispatchers.IO).future {
                            // Collections and playlists share one loader, which picks the endpoint
                            // from the prefix.
                            loadCollectionItems(context, params, page, pageSize, parentId)
                        }
                    }

                    // The same loader as collection/; inside it, a first segment equal to playlist
                    // selects getPlaylist and the playlist content type.
                    parentId.startsWith("playlist/") -> {
                        CoroutineScope(Dispatchers.IO).future { loadCollectionItems(context, params, page, pageSize, parentId) }
                    }

                    // Category folders built by loadCategories arrive here with their tag id.
                    parentId.startsWith("category/") -> {
                        CoroutineScope(Dispatchers.IO).future {
                            loadCategoryPage(context, params, page, pageSize, parentId)
                        }
                    }

                    else -> {
                        // An id with no known tab name or prefix, including an empty one, is
                        // rejected without any loading.
                        Futures.immediateFuture(LibraryResult.ofError(SessionError.ERROR_BAD_VALUE))
                    }
                }
            }
        }
    }

    /**
     * Search is not offered: both search callbacks complete at once with ERROR_NOT_SUPPORTED.
     */
    override fun onGetSearchResult(context: Context, session: MediaLibrarySession, browser: MediaSession.ControllerInfo, query: String, params: LibraryParams?): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
        return Futures.immediateFuture(LibraryResult.ofError<ImmutableList<MediaItem>>(SessionError.ERROR_NOT_SUPPORTED))
    }

    override fun onSearch(context: Context, session: MediaLibrarySession, browser: MediaSession.ControllerInfo, query: String, page: Int, pageSize: Int, params: LibraryParams?): ListenableFuture<LibraryResult<Void>> {
        return Futures.immediateFuture(LibraryResult.ofError<Void>(SessionError.ERROR_NOT_SUPPORTED))
    }

    /**
     * Resolves a mediaId to the MediaItems it stands for, using fixed params with the same hints
     * as the automotive case. Unlike onGetChildren, it checks the prefixes collection, playlist
     * and content without a slash and does no token check. A null or unmatched id yields an empty
     * list at once.
     */
    override fun onGetItem(context: Context, mediaId: String?): ListenableFuture<List<MediaItem>> {
        val libraryParams = LibraryParams.Builder().build().apply {
            extras.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 2)
            extras.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT",  1)
        }
        return when {
            //Collection or playlist: all of its items
            mediaId != null && (mediaId.startsWith("collection") || mediaId.startsWith("playlist")) -> CoroutineScope(Dispatchers.IO).future<List<MediaItem>> {
                // Page 0 with Int.MAX_VALUE as pageSize makes chunked return a single chunk, so
                // all contents of the collection or playlist come back in one list.
                loadCollectionItems(context, libraryParams, 0, Int.MAX_VALUE, mediaId).value!!
            }

            //Single tile when mediaId starts with content
            mediaId != null && mediaId.startsWith("content") -> CoroutineScope(Dispatchers.IO).future<List<MediaItem>> {
                // loadSingleItem wraps the tile in a one-element list, which becomes this future's
                // value.
                loadSingleItem(context, libraryParams, mediaId).value!!
            }

            else -> Futures.immediateFuture<List<MediaItem>>(ArrayList())
        }
    }

    /**
     * Fetches one page of popular music contents and lists each item as a playable, non-browsable
     * track. pageSize is capped at 100, so 250 becomes 100 and 20 stays 20. page + 1 turns the
     * zero-based session page into the value the API receives, so page 0 requests 1. A tile
     * without a title or identifier makes the !! throw, and the catch then returns ERROR_BAD_VALUE
     * for the whole page.
     */
    private fun loadTrending(context: Context, params: LibraryParams?, page: Int, pageSize: Int): LibraryResult<ImmutableList<MediaItem>> {
        return try {
            val safePageSize = if (pageSize <= 100) pageSize else 100
            val response = ApiClient.getApi(context).getContents("music", page + 1, safePageSize, "popular", null, null, null, null, null, null, 1, null).blockingGet()
            
            val mediaItems = response.data.map { tile ->
                buildMediaItem(
                    title = tile.title!!,
                    mediaId = tile.identifier!!,
                    isPlayable = true,
                    isBrowsable = false,
                    mediaType = MediaMetadata.MEDIA_TYPE_MUSIC,
                    artworkUriString = tile.image?.large
                )
            }
            // The incoming params are passed back, so a car keeps the style hints set in
            // onGetChildren.
            LibraryResult.ofItemList(mediaItems, params)
        } catch (t: Throwable) {
            Logger.logException(TAG, t)
            LibraryResult.ofError(SessionError.ERROR_BAD_VALUE)
        }
    }


    /**
     * Sends the same request as loadTrending; only the shape of the items differs. Each tile is
     * both playable and browsable, typed as a mixed folder, and carries the single-item hint
     * through buildMediaItem.
     */
    private fun loadHomeMusic(context: Context, params: LibraryParams?, page: Int, pageSize: Int): LibraryResult<ImmutableList<MediaItem>> {
        return try {
            val safePageSize = if (pageSize <= 100) pageSize else 100
            val response = ApiClient.getApi(context).getContents("music", page + 1, safePageSize, "popular", null, null, null, null, null, null, 1, null).blockingGet()
            
            val mediaItems = response.data.map { tile ->
                buildMediaItem(
                    title = tile.title!!,
                    mediaId = tile.identifier!!,
                    isPlayable = true,
                    isBrowsable = true,
                    mediaType = MediaMetadata.MEDIA_TYPE_FOLDER_MIXED,
                    artworkUriString = tile.image?.large,
                    singleItemHint = true
                )
            }
            LibraryResult.ofItemList(mediaItems, params)
        } catch (t: Throwable) {
            Logger.logException(TAG, t)
            LibraryResult.ofError(SessionError.ERROR_BAD_VALUE)
        }
    }

    /**
     * Returns a fixed list of eight browsable entries whose ids are TAB_ keys matched in
     * onGetChildren, in the order shown. page, pageSize and context are not used, so every page
     * request returns the same full list.
     */
    private fun loadBrowseTabs(context: Context, params: LibraryParams?, page: Int, pageSize: Int): LibraryResult<ImmutableList<MediaItem>> {
        return try {
            val mediaItems = ArrayList<MediaItem>()
            
            mediaItems.add(buildMediaItem(
                title = "New Releases",
                mediaId = "TAB_NEW_RELEASES",
                isPlayable = false,
                isBrowsable = true,
                mediaType = MediaMetadata.MEDIA_TYPE_MUSIC
            ))
            
            // This entry leads to loadTrending.
            mediaItems.add(buildMediaItem(
                title = "Top Sampletone",
                mediaId = "TAB_TRENDING",
                isPlayable = false,
                isBrowsable = true,
                mediaType = MediaMetadata.MEDIA_TYPE_MUSIC
            ))
            
            // This entry leads to loadFeaturedPlaylists, and the next one leads to loadPlaylists.
            mediaItems.add(buildMediaItem(
                title = "Sampletone Playlists",
                mediaId = "TAB_24SIX_PLAYLISTS",
                isPlayable = false,
                isBrowsable = true,
                mediaType = MediaMetadata.MEDIA_TYPE_FOLDER_ALBUMS
            ))

            mediaItems.add(buildMediaItem(
                title = "My Playlists",
                mediaId = "TAB_PLAYLISTS",
                isPlayable = false,
                isBrowsable = true,
                mediaType = MediaMetadata.MEDIA_TYPE_FOLDER_ALBUMS
            ))
            
            // Stories leads to the fixed category/78 page through loadCategoryPage.
            mediaItems.add(buildMediaItem(
                title = "Stories",
                mediaId = "TAB_STORIES",
                isPlayable = false,
                isBrowsable = true,
                mediaType = MediaMetadata.MEDIA_TYPE_FOLDER_ALBUMS
            ))

            mediaItems.add(buildMediaItem(
                title = "Categories",
                mediaId = "TAB_CATEGORIES",
                isPlayable = false,
                isBrowsable = true,
                mediaType = MediaMetadata.MEDIA_TYPE_FOLDER_ALBUMS
            ))

            mediaItems.add(buildMediaItem(
                title = "Artists",
                mediaId = "TAB_ARTISTS",
                isPlayable = false,
                isBrowsable = true,
                mediaType = MediaMetadata.MEDIA_TYPE_FOLDER_ALBUMS
            ))

            mediaItems.add(buildMediaItem(
                title = "Albums",
                mediaId = "TAB_ALBUMS",
                isPlayable = false,
                isBrowsable = true,
                mediaType = MediaMetadata.MEDIA_TYPE_FOLDER_ALBUMS
            ))

            LibraryResult.ofItemList(mediaItems, params)
        } catch (t: Throwable) {
            Logger.logException(TAG, t)
            LibraryResult.ofError(SessionError.ERROR_BAD_VALUE)
        }
    }

    /**
     * Lists one page of popular music categories. Each tag becomes a browsable folder with the id
     * category/ plus the tag id, so tag 5 gives category/5, and onGetChildren routes that id back
     * to loadCategoryPage. The single-item hint is set on every folder.
     */
    private fun loadCategories(context: Context, params: LibraryParams?, page: Int, pageSize: Int): LibraryResult<ImmutableList<MediaItem>> {
        return try {
            val safePageSize = if (pageSize <= 100) pageSize else 100
            val response = ApiClient.getApi(context).categoryList("music", page + 1, safePageSize, "popular", null, null, null).blockingGet()
            
            val mediaItems = response.data.map { tag ->
                buildMediaItem(
                    title = tag.title!!,
                    mediaId = "category/${tag.id}",
                    isPlayable = false,
                    isBrowsable = true,
                    mediaType = MediaMetadata.MEDIA_TYPE_FOLDER_MIXED,
                    artworkUriString = tag.image?.large,
                    singleItemHint = true
                )
            }
            LibraryResult.ofItemList(mediaItems, params)
        } catch (t: Throwable) {
            Logger.logException(TAG, t)
            LibraryResult.ofError(SessionError.ERROR_BAD_VALUE)
        }
    }

    /**
     * Lists one page of popular artists as browsable, non-playable folders. Each id is the
     * identifier the API returns, and it comes back as the parentId of a later onGetChildren call,
     * where it is matched by prefix.
     */
    private fun loadArtists(context: Context, params: LibraryParams?, page: Int, pageSize: Int): LibraryResult<ImmutableList<MediaItem>> {
        return try {
            val safePageSize = if (pageSize <= 100) pageSize else 100
            val response = ApiClient.getApi(context).getArtists("music", page + 1, safePageSize, "popular", null, null, null, null).blockingGet()
                        val resultList = response.data.map { artist ->
                buildMediaItem(
                    title = artist.title!!,
                    mediaId = artist.identifier!!,
                    isPlayable = false,
                    isBrowsable = true,
                    mediaType = MediaMetadata.MEDIA_TYPE_FOLDER_ALBUMS,
                    artworkUriString = artist.image?.large
                )
            }
            LibraryResult.ofItemList(resultList, params)
        } catch (t: Throwable) {
            Logger.logException(TAG, t)
            LibraryResult.ofError(SessionError.ERROR_BAD_VALUE)
        }
    }

    /**
     * Lists one page of popular music collections as album items that are both playable and
     * browsable. Opening one sends its identifier back through onGetChildren, where it is
     * dispatched by prefix.
     */
    private fun loadAlbums(context: Context, params: LibraryParams?, page: Int, pageSize: Int): LibraryResult<ImmutableList<MediaItem>> {
        return try {
            val safePageSize = if (pageSize <= 100) pageSize else 100
            val response = ApiClient.getApi(context).getCollections("music", page + 1, safePageSize, "popular", null, null, null, null, null, 0, null).blockingGet()
            
            val resultList = response.data.map { album ->
                buildMediaItem(
                    title = album.title!!,
                    mediaId = album.identifier!!,
                    isPlayable = true,
                    isBrowsable = true,
                    mediaType = MediaMetadata.MEDIA_TYPE_ALBUM,
                    artworkUriString = album.image?.large
                )
            }
            LibraryResult.ofItemList(resultList, params)
        } catch (t: Throwable) {
            Logger.logException(TAG, t)
            LibraryResult.ofError(SessionError.ERROR_BAD_VALUE)
        }
    }

    /**
     * Lists one page of popular playlists. It makes the same getPlaylists call as loadPlaylists,
     * except that the seventh argument is 1 here and 0 there; both map the results the same way.
     */
    private fun loadFeaturedPlaylists(context: Context, params: LibraryParams?, page: Int, pageSize: Int): LibraryResult<ImmutableList<MediaItem>> {
        return try {
            val safePageSize = if (pageSize <= 100) pageSize else 100
            val apiResponse = ApiClient.getApi(context).getPlaylists("music", page + 1, safePageSize, "popular", null, null, 1, null, null).blockingGet()
            
            val resultList = apiResponse.data.map { playlist ->
                buildMediaItem(
                    title = playlist.title!!,
                    mediaId = playlist.identifier!!,
                    isPlayable = true,
                    isBrowsable = true,
                    mediaType = MediaMetadata.MEDIA_TYPE_PLAYLIST,
                    artworkUriString = playlist.image?.large
                )
            }
            LibraryResult.ofItemList(resultList, params)
        } catch (t: Throwable) {
            Logger.logException(TAG, t)
            LibraryResult.ofError(SessionError.ERROR_BAD_VALUE)
        }
    }

    /**
     * Lists one page of popular collections in the category named by parentId. The id is the
     * second segment after splitting on /, so category/84 gives 84, the one id that switches the
     * request to podcast; every other id uses music. Without a second segment the id is null and
     * getCollections runs without a category. A non-numeric segment throws NumberFormatException,
     * and the catch returns that as ERROR_BAD_VALUE.
     */
    private fun loadCategoryPage(context: Context, params: LibraryParams?, page: Int, pageSize: Int, parentId: String): LibraryResult<ImmutableList<MediaItem>> {
        val safePageSize = if (pageSize <= 100) pageSize else 100
        return try {
            val categoryId = parentId.split("/").getOrNull(1)?.toLong()
            val mediaType = if (categoryId == 84L) "podcast" else "music"
            val response = ApiClient.getApi(context).getCollections(mediaType, page + 1, safePageSize, "popular", null, categoryId, null, null, null, 0, null).blockingGet()
            
            val mediaItems = response.data.map { tile ->
                buildMediaItem(
                    title = tile.title!!,
                    mediaId = tile.identifier!!,
                    isPlayable = true,
                    isBrowsable = true,
                    mediaType = MediaMetadata.MEDIA_TYPE_MUSIC,
                    artworkUriString = tile.image?.large
                )
            }
            LibraryResult.ofItemList(mediaItems, params)
        } catch (t: Throwable) {
            Logger.logException(TAG, t)
            LibraryResult.ofError(SessionError.ERROR_BAD_VALUE)
        }
    }

    /**
     * Same request shape as loadAlbums, except that it passes new where loadAlbums passes popular;
     * the results become album items.
     */
    private fun loadNewReleases(context: Context, params: LibraryParams?, page: Int, pageSize: Int): LibraryResult<ImmutableList<MediaItem>> {
        return try {
            val safePageSize = if (pageSize <= 100) pageSize else 100
            val response = ApiClient.getApi(context).getCollections("music", page + 1, safePageSize, "new", null, null, null, null, null, 0, null).blockingGet()
            
            val mediaItems = response.data.map { tile ->
                buildMediaItem(
                    title = tile.title!!,
                    mediaId = tile.identifier!!,
                    isPlayable = true,
                    isBrowsable = true,
                    mediaType = MediaMetadata.MEDIA_TYPE_ALBUM,
                    artworkUriString = tile.image?.large
                )
            }
            LibraryResult.ofItemList(mediaItems, params)
        } catch (t: Throwable) {
            Logger.logException(TAG, t)
            LibraryResult.ofError(SessionError.ERROR_BAD_VALUE)
        }
    }

    private fun loadPlaylists(context: Context, params: LibraryParams?, page: Int, pageSize: Int): LibraryResult<ImmutableList<MediaItem>> {
        return try {
            val safePageSize = if (pageSize <= 100) pageSize else 100
            // Only the seventh argument, 0, separates this request from the one in
            // loadFeaturedPlaylists.
            val response = ApiClient.getApi(context).getPlaylists("music", page + 1, safePageSize, "popular", null, null, 0, null, null).blockingGet()
            
            val mediaItems = response.data.map { tile ->
                buildMediaItem(
                    title = tile.title!!,
                    mediaId = tile.identifier!!,
                    isPlayable = true,
                    isBrowsable = true,
                    mediaType = MediaMetadata.MEDIA_TYPE_PLAYLIST,
                    artworkUriString = tile.image?.large
                )
            }
            LibraryResult.ofItemList(mediaItems, params)
        } catch (t: Throwable) {
            Logger.logException(TAG, t)
            LibraryResult.ofError(SessionError.ERROR_BAD_VALUE)
        }
    }

    /**
     * Lists the collections of one artist: artist/42 yields artistId 42, which is passed to
     * getCollections with music and popular as in loadAlbums. A missing segment sends a null
     * artistId, and a non-numeric one ends in ERROR_BAD_VALUE.
     */
    private fun loadArtistMusic(context: Context, params: LibraryParams?, page: Int, pageSize: Int, parentId: String): LibraryResult<ImmutableList<MediaItem>> {
        return try {
            val artistId = parentId.split("/").getOrNull(1)?.toLong()
            val safePageSize = if (pageSize <= 100) pageSize else 100
            val response = ApiClient.getApi(context).getCollections("music", page + 1, safePageSize, "popular", null, null, artistId, null, null, 0, null).blockingGet()
            
            val mediaItems = response.data.map { tile ->
                buildMediaItem(
                    title = tile.title!!,
                    mediaId = tile.identifier!!,
                    isPlayable = true,
                    isBrowsable = true,
                    mediaType = MediaMetadata.MEDIA_TYPE_ALBUM,
                    artworkUriString = tile.image?.large
                )
            }
            LibraryResult.ofItemList(mediaItems, params)
        } catch (t: Throwable) {
            Logger.logException(TAG, t)
            LibraryResult.ofError(SessionError.ERROR_BAD_VALUE)
        }
    }

    /**
     * Returns one page of the tracks inside a collection or playlist. Without network it first
     * queries the tiles table by id, content type and current profile, and fills that tile's
     * contents from the database. The local tile is used only if its contents are non-null;
     * otherwise the API is asked. The chosen tile is saved and its contents are paged in memory.
     */
    private fun loadCollectionItems(context: Context, params: LibraryParams?, page: Int, pageSize: Int, parentId: String): LibraryResult<ImmutableList<MediaItem>> {
        return try {
            val urn = parentId.split("/")
            var localTile: TfsTile? = null
            // collection/17 gives tileId 17. An id with no second segment returns ERROR_BAD_VALUE
            // before any lookup, and a non-numeric one throws into the catch.
            val tileId = urn.getOrNull(1)?.toLong() ?: return LibraryResult.ofError(SessionError.ERROR_BAD_VALUE)
            
            // Look in the local database first
            if (!NetworkUtils.NetworkState.isConnected()) {
                // Any first segment other than playlist is queried as a collection.
                val contentType = if (urn[0] == "playlist") "playlist" else "collection"
                // With no profile loaded this throws, and the catch returns ERROR_BAD_VALUE, so
                // the offline path needs a profile.
                val profile = MyApp.getInstance(context).appState.profile.get()
                    ?: throw IllegalStateException("No profile")
                localTile = DbMain.TableName.tiles.info
                    .findFirst(TfsTile::class.java, context, TileQuery(tileId, contentType, profile.id).build())
                if (localTile != null) {
                    // The tile is stamped with the current profile before its contents are filled
                    // in and before it is saved below.
                    localTile.profile_id = profile.id
                    TileRepository.populateContentsWithLimit(context, localTile, true)
                }
            }
            
            // Fall back to the API when there is no local tile with contents
            val tile = localTile?.takeIf { it.contents != null } ?: run {
                // When offline with no usable local tile, this request still runs, and its failure
                // ends in the catch.
                if (urn[0] == "playlist") {
                    ApiClient.getApi(context).getPlaylist("music", tileId).blockingGet()
                } else {
                    ApiClient.getApi(context).getCollection("music", tileId).blockingGet()
                }
            }
            
            // The tile is saved whichever source it came from, and before the contents check, so a
            // tile without contents is saved too.
            TileSaver(context).saveTile(tile)
            
            // Null contents give ERROR_BAD_VALUE, while an empty list gives an empty page. With 45
            // contents and pageSize 20, chunked yields chunks of 20, 20 and 5, so page 2 returns 5
            // items. pageSize is not capped here, and a pageSize of 0 makes chunked throw, which
            // the catch reports as ERROR_BAD_VALUE.
            val contents = tile.contents ?: return LibraryResult.ofError(SessionError.ERROR_BAD_VALUE)
            // The API sends all contents at once, so each page is cut from them here; a page past
            // the end is empty.
            LibraryResult.ofItemList(contents.chunked(pageSize).getOrElse(page) { emptyList() }.map { TfsMediaSource(context, it, false).toMediaItem(context) }, params)
        } catch (t: Throwable) {
            Logger.logException(TAG, t)
            LibraryResult.ofError(SessionError.ERROR_BAD_VALUE)
        }
    }

    /**
     * Resolves one content tile to a single playable MediaItem through TfsMediaSource. Offline, it
     * reads the tile from the database by id, the content type content, and the profile, without
     * filling in its contents. The tile is saved through TileSaver in both the offline and the
     * online case.
     */
    private fun loadSingleItem(context: Context, params: LibraryParams?, parentId: String): LibraryResult<ImmutableList<MediaItem>> {
        return try {
            // The parentId here is a mediaId from onGetItem; content/9 gives tileId 9.
            val tileId = parentId.split("/").getOrNull(1)?.toLong() ?: return LibraryResult.ofError(SessionError.ERROR_BAD_VALUE)
            
            var localTile: TfsTile? = null
            if (!NetworkUtils.NetworkState.isConnected()) {
                val profile = MyApp.getInstance(context).appState.profile.get()
                    ?: throw IllegalStateException("No profile")
                localTile = DbMain.TableName.tiles.info
                    .findFirst(TfsTile::class.java, context, TileQuery(tileId, "content", profile.id).build())
            }
            
            // A local hit skips the network. Otherwise the API is called even when offline, and a
            // failure there ends in the catch.
            val tile = localTile ?: ApiClient.getApi(context).getTileById("music", tileId).blockingGet()
            TileSaver(context).saveTile(tile)
            
            // The one-item list keeps the return type shared with the other loaders, which
            // onGetItem unwraps through value.
            LibraryResult.ofItemList(ImmutableList.of(TfsMediaSource(context, tile, false).toMediaItem(context)), params)
        } catch (t: Throwable) {
            Logger.logException(TAG, t)
            LibraryResult.ofError(SessionError.ERROR_BAD_VALUE)
        }
    }

    // Helper to build MediaItem with metadata
    private fun buildMediaItem(
        title: String,
        mediaId: String,
        isPlayable: Boolean,
        isBrowsable: Boolean,
        mediaType: Int,
        subtitleConfigurations: List<MediaItem.SubtitleConfiguration> = ArrayList(),
        albumTitle: String? = null,
        artist: String? = null,
        genre: String? = null,
        uriString: String? = null,
        artworkUriString: String? = null,
        description: String? = null,
        singleItemHint: Boolean = false
    ): MediaItem {
        // Null optional fields leave the matching metadata unset, and artwork is parsed into a Uri
        // only when a string is given. The extras Bundle is always attached, and it stays empty
        // unless singleItemHint is true.
        val metadata = MediaMetadata.Builder()
            .setAlbumTitle(albumTitle)
            .setTitle(title)
            .setArtist(artist)
            .setGenre(genre)
            .setDescription(description)
            .setIsBrowsable(isBrowsable)
            .setIsPlayable(isPlayable)
            .setArtworkUri(artworkUriString?.let { Uri.parse(it) })
            .setMediaType(mediaType)
            .setExtras(Bundle().apply {
                if (singleItemHint)
                    putInt("android.media.browse.CONTENT_STYLE_SINGLE_ITEM_HINT", 2)
            })
            .build()

        // No uri is set unless uriString is given, and no caller in this class passes one, so
        // these items carry only an id and metadata.
        return MediaItem.Builder()
            .setMediaId(mediaId)
            .setSubtitleConfigurations(subtitleConfigurations)
            .setMediaMetadata(metadata)
            .setUri(uriString?.let { Uri.parse(it) })
            .build()
    }

    private companion object {
        /**
         * Log tag that each loader's catch block passes to Logger.logException.
         */
        private const val TAG = "AppAndroidAutoNavHelper"
    }
}
