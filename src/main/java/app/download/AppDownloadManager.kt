/*
 * Downloads tile images, tile audio and profile images into app-specific external storage and
 * records each tile's download state in the tiles table. prefetchTiles publishes new tiles and
 * creates a single-thread coroutine scope if none exists. It then runs syncDownloads for "music"
 * and then "podcast", and a pass that returns true schedules another prefetch two seconds later.
 * syncDownloads picks pending tiles, fetches their images, asks the API for audio URLs in chunks
 * and writes every file through fetchToFile. release cancels the shared scope and closes its
 * thread, and cacheProfileImage does nothing while no scope exists.
 */
package app.download

import android.content.ContentValues
import android.content.Context
import app.tfs.api.ApiClient
import app.tfs.db.DbMain
import app.tfs.db.TileRepository
import app.tfs.model.TfsProfile
import app.tfs.model.TfsTile
import app.tfs.web.responses.DownloadResponse
import app.tfs.menu.NetworkUtils
import app.tfs.menu.StorageChecker
import events.TileEvents
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.Executors
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import util.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink
import query.QueryBuilder
import query.TileChecks

object AppDownloadManager {

    /**
     * One shared HTTP client, passed to fetchToFile by every download path in this object.
     */
    private val client = OkHttpClient()

    /**
     * Null until prefetchTiles first runs, and null again after release on an active scope; its
     * dispatcher runs everything on one thread.
     */
    private var downloadScope: CoroutineScope? = null

    /**
     * Performs a blocking GET and streams the body into file, creating parent directories first.
     * It returns true only for HTTP 200 with the whole body written. When storage is unavailable
     * it returns false before any request is made.
     */
    private fun fetchToFile(
        client: OkHttpClient,
        url: String,
        file: File,
    ): Boolean {
        if (!StorageChecker.instance.isAvailable) {
            return false
        }

        try {
            file.parentFile?.mkdirs()

            val request = Request.Builder()
                    .url(url)
                    .build()

            val response = client.newCall(request).execute()

            // Any code other than 200, including other 2xx codes, counts as a failure; the
            // response is closed before returning.
            if (response.code != 200) {
                response.close()
                return false
            }

            // A null body throws here, and the catch below turns that into a false result.
            val body = response.body!!

            val writer = file.sink().buffer()

            // use closes the file sink even when writeAll throws partway.
            writer.use {
                writer.writeAll(body.source())
            }

            return true
        } catch (e: Exception) {
            Logger.error(TAG, e)

            // Deletes the partial file so later exists() checks do not treat it as downloaded.
            file.delete()
        }

        return false
    }

    // Downloads up to 200 requested (or failed, but still retryable) tiles of the given content type.
    // Returns true only when a full batch of 200 was found and nothing failed, so that the caller
    // can run another pass for the remaining tiles.
    private suspend fun syncDownloads(
        client: OkHttpClient,
        context: Context,
        tileType: String,
        dispatcher: CoroutineContext,
    ): Boolean {
        // Without storage or network, mark every requested download as failed
        if (!(StorageChecker.instance.isAvailable && NetworkUtils.NetworkState.isConnected())) {
            // The selection matches only on status, so a failed check turns requested tiles of
            // every content type into errors, not just tileType.
            val values = ContentValues()
            values.put("download_status", "error")

            val selection = "download_status = ?"

            val selectionArgs = arrayOf("requested")

            context.contentResolver.update(DbMain.TableName.tiles.uri, values, selection, selectionArgs)

            return false
        }

        val tileInfo = DbMain.TableName.tiles.info

        // Selects tiles of tileType that are requested, or in error with fewer than 20 recorded
        // failures.
        val tilesQ = QueryBuilder()
                .whereGroup(QueryBuilder()
                             .where("download_status = ?",
                                    "requested")
                             .orGroup(QueryBuilder()
                                        .where("download_status = ?",
                                               "error")
                                        .whereInt("download_failed_count < ?", 20)))
                .where("content_type = ?", arrayOf(tileType))

        // Oldest download_date first, at most 200 rows; for example 150 rows gives complete =
        // false, so no follow-up pass is scheduled.
        val tilesQ2 = tilesQ.orderBy("download_date")
                .limit(200)

        val tiles = tileInfo
                .query(TfsTile::class.java, context, tilesQ2)

        var complete = tiles.size == 200

        val contentTiles = arrayListOf<TfsTile>()
        val completedIds = arrayListOf<Int>()
        val collectionTiles = arrayListOf<TfsTile>()
        val failedIds = arrayListOf<Int?>()

        for (tile in tiles) {

            // dispatcher is the caller's coroutine context, so a cancelled scope stops the loop
            // between tiles.
            if (!dispatcher.isActive) {
                break
            }

            // The image is fetched only when it is missing on disk; a failed image clears complete
            // but does not change the tile's status.
            tile.img?.let {
                val imgFile = getTileImageFile(context, tile)

                if (!imgFile.exists()) {
                    if (!fetchToFile(client, it, imgFile)) {
                        complete = false
                    }
                }
            }

            // Another row with this id and type is already complete, so this row is marked
            // complete without a new download, but only if its audio file exists. Otherwise this
            // pass leaves the row unchanged.
            if ("content" == tile.type && 0 < TileChecks.count(DbMain.TableName.tiles
                                                                       .createQuery()
                                                                       .whereLong("id = ?", tile.id)
                                                                       .where("download_status = ?", "complete")
                                                                       .where("type = ?", tile.type)
                                                                       .select("_id")
                                                                       .query(DbMain.instance.database))) {
                val audioFile = getAudioFile(context, tile)

                if (audioFile.exists()) {
                    completedIds.add(tile.dbId)
                }
            }
            else if ("content" == tile.type) {
                Logger.debug(TAG,
                         "Downloading Media Item: id=${tile.id}  title=${tile.title}")

                // Queued for the audio download pass below.
                contentTiles.add(tile)
            }
            else if ("collection" == tile.type || "playlist" == tile.type) {
                // Resolved after the audio downloads, from their completed contents.
                collectionTiles.add(tile)
            }
            else {
                // Other types have nothing beyond an image to fetch, so they are completed even if
                // that image failed.
                completedIds.add(tile.dbId)
            }
        }

        // Each API call carries at most 100 ids; 200 tiles give two chunks with one two-second
        // pause between them.
        contentTiles.chunked(100).forEachIndexed { index, chunk ->

            if (!dispatcher.isActive) {
                // Skips only this chunk; each later chunk checks cancellation again.
                return@forEachIndexed
            }

            if (0 < index) {
                // Pause between batches
                delay(2000L)
            }

            val audioInfo: List<DownloadResponse>

            try {
                // blockingGet blocks the single download thread until the API answers.
                audioInfo = ApiClient
                        .getApi(context)
                        .getDownloads(tileType, chunk.map { it.id }).blockingGet()
            }
            catch (e: Exception) {
                Logger.error(TAG, e)
                complete = false
                // The whole chunk is marked error in bulk at the end; its failure counts are not
                // increased.
                failedIds.addAll(chunk.map { it.dbId })
                return@forEachIndexed
            }

            for (tile in chunk) {

                if (!dispatcher.isActive) {
                    break
                }

                try {
                    val audioFile = getAudioFile(context, tile)

                    // The old file is removed first, so a failed fetch leaves no stale audio
                    // behind.
                    if (audioFile.exists()) {
                        audioFile.delete()
                    }

                    // A tile that has no matching entry in the response ends up with status error.
                    val download = audioInfo.find { tile.id == it.id }

                    val downloaded = if (null != download) {
                        fetchToFile(client, download.url, audioFile)
                    }
                    else {
                        false
                    }

                    // Format comes from the URL extension; any other extension leaves
                    // download_format as it was.
                    if (download?.url?.endsWith(".m4a") == true) {
                        tile.download_format = "m4a"
                    }
                    else if (download?.url?.endsWith(".ogg") == true) {
                        tile.download_format = "ogg"
                    }

                    tile.download_status = if (downloaded) {
                        "complete"
                    }
                    else {
                        "error"
                    }
                }
                catch (e: Exception) {
                    Logger.error(TAG, e)
                    tile.download_status = "error"
                    complete = false
                }

                // Each error adds one to the failure count, and success resets it; a tile going
                // from 19 to 20 failures drops out of the selection above.
                if ("error" == tile.downloadStatus) {
                    complete = false
                    tile.download_failed_count = (tile.download_failed_count ?: 0) + 1
                }
                else {
                    tile.download_failed_count = 0
                }

                // Saves this tile's row by _id and notifies listeners for each tile, unlike the
                // bulk updates below.
                DbMain.TableName.tiles.info.update(context,
                           tile,
                           QueryBuilder()
                                   .whereInt("_id = ?",
                                          tile.dbId))

                TileEvents.notifyTileChanged(tile)
            }
        }

        // A collection or playlist is completed only when populating it with completed items
        // returns a non-empty list; otherwise its status stays as it is.
        for (tile in collectionTiles) {
            if ("requested" == tile.downloadStatus ||
                "error" == tile.downloadStatus) {

                val updated = TileRepository
                        .instance
                        .populateContentsWithLimit(context,
                                                   tile,
                                                   completedOnly = true,
                                                   takeFirst = true)
                if (!updated
                                .contents
                        .isNullOrEmpty()) {
                    completedIds.add(updated.dbId)
                }
            }
        }

        // Bulk status updates use at most 100 ids per IN clause.
        completedIds.chunked(100).forEach { chunk ->
            val where = QueryBuilder()
                    .whereIn("_id", chunk)

            val values = ContentValues()
            values.put("download_status",
                       "complete")

            context
                    .contentResolver
                    .update(DbMain.TableName.tiles.uri,
                            values,
                            where.selection(),
                            where.selectionArgs())
        }

        failedIds.chunked(100).forEach { chunk ->
            val where = QueryBuilder()
                    .whereIn("_id", chunk)

            val values = ContentValues()
            values.put("download_status",
                       "error")

            context
                    .contentResolver
                    .update(DbMain.TableName.tiles.uri,
                            values,
                            where.selection(),
                            where.selectionArgs())
        }

        // One change notification covers all bulk updates.
        if (completedIds.isNotEmpty() ||
            failedIds.isNotEmpty()) {
            TileEvents
                    .changes
                    .onNext(true)
        }

        return complete
    }

    /**
     * Cancels the scope only while it is active; running coroutines stop at their next isActive
     * check or delay.
     */
    fun release() {
        downloadScope?.let {
            if (it.isActive) {
                it.cancel()
                // Ends the scope's single thread; prefetchTiles makes a new one.
                (it.coroutineContext[ContinuationInterceptor] as? ExecutorCoroutineDispatcher)?.close()

                downloadScope = null
            }
        }
    }

    /**
     * Does nothing when the profile has no image URL or no download scope exists. An existing file
     * is fetched again and overwritten, and errors are only logged.
     */
    fun cacheProfileImage(context: Context,
                          profile: TfsProfile) {

        profile
                .img
                ?.let {
                    downloadScope
                            ?.launch {
                                try {
                                    val imageFile = getProfileImageFile(context, profile)

                                    fetchToFile(client, it, imageFile)
                                }
                                catch (throwable: Throwable) {
                                    Logger.error(TAG, throwable)
                                }
                            }
                }
    }

    /**
     * A stored download path wins; otherwise the file is named by the tile's identifier under
     * downloaded_media.
     */
    fun getAudioFile(context: Context,
                     item: TfsTile): File {
        return item
                .download_audio_path
                ?.let(::File)
                ?: File(context.getExternalFilesDir("downloaded_media"), item.identifier)
    }

    /**
     * The URL-encoded image URL becomes the file name, so the name contains no path separators.
     */
    fun getProfileImageFile(context: Context,
                            item: TfsProfile): File {
        return File(context.getExternalFilesDir("downloaded_images"),
                    URLEncoder.encode(item.img, "UTF-8"))
    }

    /**
     * Hands the given tiles to [TileEvents] and starts a background download pass for music and
     * podcast tiles. A pass that reports more work schedules another one after a short delay.
     */
    fun prefetchTiles(context: Context,
                      newDownloadsTiles: List<TfsTile>?) {

        // New tiles are published before any download starts.
        newDownloadsTiles
                ?.let {
                    TileEvents
                            .changes
                            .onNext(true)

                    TileEvents.addTiles(it)
                }

        // Reuses the existing scope, so every pass shares the one download thread.
        downloadScope = downloadScope
                        ?:
            CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher())

        downloadScope?.launch {
            val downloadKeys = listOf("music", "podcast")

            for (filter in downloadKeys) {

                // Passing this coroutine's context lets syncDownloads notice cancellation.
                val downloadComplete = syncDownloads(client,
                                                     context,
                                                     filter,
                                                     coroutineContext)

                // A full batch with no failures schedules another prefetch, which launches a new
                // coroutine while this loop goes on to the next content type; both take turns on
                // the single thread at suspension points.
                if (downloadComplete) {
                    delay(2000L)

                    prefetchTiles(context, null)
                }
            }
        }
    }

    /**
     * Uses the same naming as profile images, so a tile and a profile with the same image URL
     * share one file.
     */
    fun getTileImageFile(context: Context,
                         item: TfsTile): File {
        return item
                .download_image_path
                ?.let(::File)
                ?: File(context.getExternalFilesDir("downloaded_images"),
                        URLEncoder.encode(item.img, "UTF-8"))
    }

    private const val TAG = "AppDownloadManager"
}
