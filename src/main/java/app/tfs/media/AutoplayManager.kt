/*
 * Keeps a playback queue topped up with recommended tiles while autoplay is on. init binds a
 * PlaybackManager, and each playback state change or change of the autoplay LiveData ends in
 * applyAutoplay, which runs syncPlaylist on the IO scope. syncPlaylist reads the queue and keeps a
 * side playlist of up to 10 recommended tiles, fetched from the API or, when offline, from
 * downloaded tiles. Each pass appends at most one of those tiles to the queue. moveTileToFront and
 * syncPlaylist share the playlist and the queue under one mutex, and playlistLive publishes copies
 * of the playlist. init must run before any member that reads context, since context is lateinit.
 */
package app.tfs.media

import io.reactivex.rxjava3.schedulers.Schedulers
import androidx.media3.common.MediaMetadata
import app.tfs.api.ApiClient
import app.tfs.MyApp
import app.tfs.db.DbMain
import app.tfs.db.TileSaver
import app.tfs.model.TfsTile
import app.tfs.web.error.ApiError
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.tfs.menu.NetworkUtils
import orm.CursorMapper
import com.zenrirex.rblibv2.rbmedia.PlaybackManager
import com.zenrirex.rblibv2.rbmedia.PlaybackState
import com.zenrirex.rblibv2.rbmedia.fetchQueue
import prefs.BooleanPreference
import observers.SimpleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import util.Logger

object AutoplayManager {
    
        private lateinit var context: AppMediaService
        // media type of the current item, one of MediaMetadata.MEDIA_TYPE_*
        private var currentMediaType = MediaMetadata.MEDIA_TYPE_MUSIC
        /**
         * Coroutines launched here run off the main thread, so queue updates below switch to
         * Dispatchers.Main explicitly.
         */
        private val scope = CoroutineScope(Dispatchers.IO)

        /**
         * Holds the autoplay value of the previous syncPlaylist pass, so the cleanup for autoplay
         * being switched off runs only after a pass that had it on.
         */
        private var recommendedMode = false



        /**
         * Chooses the stored preference by media type: podcast episodes and video have their own,
         * and music or any other type falls back to the audio preference.
         */
        val autoplaySetting: BooleanPreference
            get() = when (currentMediaType){
                MediaMetadata.MEDIA_TYPE_PODCAST_EPISODE -> MyApp.getInstance(context).appState.autoPlayPodcastsEnabled
                MediaMetadata.MEDIA_TYPE_VIDEO -> MyApp.getInstance(context).appState.autoPlayVideoEnabled
                else -> MyApp.getInstance(context).appState.autoPlayAudioEnabled
            }



        var isAutoplayEnabled: Boolean
            get() = autoplayState.value!!
            set(value)  {autoplayState.value = value}

    /**
     * Posting a new value triggers the observer set in init, which writes the preference back and
     * re-syncs the queue.
     */
    fun resetAutoplay(){
        currentMediaType = MediaMetadata.MEDIA_TYPE_MUSIC
        if (autoplayState.value!! != autoplaySetting.read()){
            autoplayState.postValue(autoplaySetting.read())
        }
    }

    /**
     * Finds the item in the playlist. If it is at index 2, then 4 tiles (indices 0 to 3) are
     * appended to the queue, fewer if the playlist runs out.
     */
    fun moveTileToFront(controller: PlaybackManager,item: TfsTile){


        scope.launch {
            mutex.withLock {
                val index = playlist.indexOfFirst { it.id == item.id }
                // Returns from the whole coroutine, so nothing is posted when the item is no
                // longer in the playlist.
                if (index == -1) return@launch

                val queue = controller.fetchQueue()

                // moves the playlist's first tiles into the queue, up to the item and one past it
                repeat(index+2){
                    if (playlist.isNotEmpty()){
                        val tile = playlist.removeAt(0)

                        queue.insert(queue.size,listOf(TfsMediaSource(context,tile,true)))
                    }
                }


                // Changes are pushed to the controller on the main thread, while the list work
                // stays on IO.
                withContext(Dispatchers.Main) {
                    controller.updateQueue(context,queue,item.identifier)
                }

                // postValue is used because this line runs back on the IO dispatcher.
                playlistLive.postValue(playlist.toMutableList())
            }
        }


    }

        /**
         * Serializes moveTileToFront and syncPlaylist, which both mutate playlist and the
         * controller queue.
         */
        private val mutex = Mutex()

        /**
         * Ids of the non-recommended queue items seen in the last pass. When they change, the
         * playlist is cleared and rebuilt.
         */
        private       var lastQueuedIds: MutableList<Long> = mutableListOf()
        private var playlist: MutableList<TfsTile> = mutableListOf()

        /**
         * Starts as true until init replaces it with the stored preference.
         */
        private val autoplayState = MutableLiveData(true)
        // Each value is a copy: the screen reads it on the main thread while playlist changes here.
        val playlistLive = MutableLiveData(playlist.toMutableList())
        // The observer the last init added; a later init (a new service) removes it first.
        private var autoplayObserver: Observer<Boolean>? = null

        fun init(service: AppMediaService) {


            context = service
            val playbackManager = PlaybackManager(context, context.serviceClass)

            // Runs on an IO thread because of observeOn, so autoplay changes are posted rather
            // than set.
            val playbackStateObserver = object : SimpleObserver<PlaybackState>() {
                override fun onNext(state: PlaybackState) {
                    val mediaType = state.mediaItem?.mediaMetadata?.mediaType
                    if (mediaType !=null){
                        // On a media type change, the preference for the new type may differ.
                        // Posting it lets the LiveData observer do the sync, and the early return
                        // avoids a second sync with the stale value.
                        if (mediaType != currentMediaType) {
                            currentMediaType = mediaType
                            if (autoplayState.value!! != autoplaySetting.read()) {
                                autoplayState.postValue(autoplaySetting.read())
                                return
                            }
                        }
                    }

                    // Also reached for plain state changes of the same type, so every playback
                    // update re-checks the queue.
                    applyAutoplay(playbackManager,autoplayState.value!!)
                }

                override fun onSubscribe(d: Disposable) {
                    // Hands the subscription to the service so it is disposed with the service.
                    context.addDisposable(d)
                }
            }
            playbackManager.observePlaybackState().subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(playbackStateObserver)

            autoplayObserver?.let { autoplayState.removeObserver(it) }
            autoplayState.value = autoplaySetting.read()
            autoplayObserver = Observer<Boolean> {
                autoplaySetting.write(it)
                applyAutoplay(playbackManager, it)
            }.also { autoplayState.observeForever(it) }

        }

        /**
         * Only launches the work. Callers return before the queue changes.
         */
        fun applyAutoplay(controller: PlaybackManager, autoplayEnabled: Boolean) {




            scope.launch {

                syncPlaylist(controller, autoplayEnabled)

            }
        }



        private suspend fun queryTiles(contentType: String, excl: List<Long>,limit: Int): List<TfsTile> {

            // A var because a failed request can clear it: an offline error switches to the local
            // fallback, while any other error keeps it true and returns no tiles at all.
            var available = NetworkUtils.NetworkState.isConnected()

            val results = if (available) try{
                ApiClient.getApi(context).getRecommended(contentType,excl,limit)
            }
            catch (e: Throwable){
                Logger.error("AutoplayStateObserver",e)
                available = !ApiError(e).isOfflineError
                emptyList()
            }
            else emptyList()


            // offline: fall back to downloaded tiles of the current profile
            val saved = if (!available) {
                // With no current profile, the fallback yields nothing.
                val profId = MyApp.getInstance(context).appState.profile.get()?.id
                profId?.let {
                    CursorMapper.mapAll(DbMain.TableName.tiles.createQuery()
                        .whereNotIn("id", excl)
                        .where("type = ?", "content")
                        .where("content_type = ?", contentType)
                        .whereLong("profile_id = ?", it)
                        .where("download_status = ?", "complete")
                        .orderBy("random()")
                        .limit(limit)
                        .query(DbMain.instance.database), ::TfsTile)
                } ?: emptyList()



            } else emptyList()

            val tiles = results + saved
            // Both API results and locally found tiles are passed to TileSaver before being
            // returned.
            TileSaver(context).saveTiles(tiles)

            return tiles


    }

        private suspend fun syncPlaylist(
            controller: PlaybackManager,
            autoplayEnabled: Boolean
        ) {
            mutex.withLock {

                val excluded = mutableListOf<Long>()
                val queuedIds = mutableListOf<Long>()

                // The queue fetched here is the one edited and pushed back through updateQueue in
                // this pass.
                val queue = controller.fetchQueue()


                var contentType: String? = null
                // set once a playlist tile has been queued in this pass
                var added = false

                if (autoplayEnabled) {
                    // collect ids of the last (up to) 100 queued items
                    for (i in (if ((queue.size) > 100) queue.size - 100 else 0)..<queue.size) {
                        val source = queue.getItem(i) as? TfsMediaSource
                        val id = source?.content?.id
                        if (id != null) {

                            excluded.add(id.toLong())
                        }
                        if (source != null && !source.fromReccomended) {
                            val id = source.content?.id
                            if (id != null)
                                queuedIds.add(id.toLong())
                        }

                        if (contentType == null) contentType = source?.content?.contentType
                    }
                } else if (recommendedMode) {
                    // autoplay switched off: drop the upcoming recommended item, keep the others as regular items
                    val removeList = mutableListOf<TfsMediaSource>()
                    for (i in 0..<queue.size) {
                        val source = queue.getItem(i) as? TfsMediaSource
                        if (source != null && source.fromReccomended
                            && queue.orderIndex(i) > queue.currentIndex && queue.orderIndex(i) == queue.size - 1) {
                            removeList.add(source)
                        } else {
                            if (source != null) source.fromReccomended = false
                        }
                    }
                    withContext(Dispatchers.Main) {
                        queue.removeItems(removeList)
                        controller.updateQueue(context, queue, null)
                    }
                }

                recommendedMode = autoplayEnabled
                // With autoplay off, queuedIds stays empty, so a playlist built for queued
                // items is dropped.
                if (lastQueuedIds != queuedIds) {
                    playlist.clear()
                    lastQueuedIds = queuedIds
                }

                // queue the first playlist tile as a recommended item
                if (playlist.isNotEmpty() && !queue.isLocked()) {
                    val tfsTile = playlist.removeAt(0)

                    queue.insert(queue.size, listOf(TfsMediaSource(context, tfsTile, true)))

                    withContext(Dispatchers.Main) {
                        playlistLive.value = playlist.toMutableList()
                        controller.updateQueue(context, queue, null)
                    }
                    added = true
                }


                // top up the playlist with recommended tiles
                if (playlist.size < 10) {
                    // With an empty queue or no known content type, there is nothing to base
                    // recommendations on, so the playlist is emptied.
                    if (excluded.isEmpty() || contentType == null) playlist =
                        mutableListOf() else {
                        excluded.addAll(playlist.map { it.id })
                        // If the playlist holds 3 tiles, 7 more are requested. Queue ids and
                        // current playlist ids are excluded so no tile repeats.
                        val results = queryTiles(contentType, excluded, 10 - playlist.size)
                        playlist.addAll(results)
                    }


                }

                // Reached only when the playlist was empty before the top-up, so it queues the
                // first freshly fetched tile.
                if (playlist.isNotEmpty() && !queue.isLocked() && !added) {
                    val tfsTile = playlist.removeAt(0)

                    queue.insert(queue.size, listOf(TfsMediaSource(context, tfsTile, true)))

                    withContext(Dispatchers.Main) {
                        playlistLive.value = playlist.toMutableList()
                        controller.updateQueue(context, queue, null)
                    }
                    added = true
                }

                if (!added) {
                    // Still publishes the playlist when nothing was queued, since clearing or a
                    // top-up may have changed it.
                    playlistLive.postValue(playlist.toMutableList())
                }
            }
        }









}
