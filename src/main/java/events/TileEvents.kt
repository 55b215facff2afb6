package events

import android.content.Context
import app.tfs.api.ApiClient
import app.tfs.menu.NetworkUtils
import app.tfs.model.TfsTile
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import util.Logger

/**
 * Tile change hub. [changes] says "the stored tiles changed" (lists reload); the per-tile stream
 * carries a changed tile to the views that show it.
 */
object TileEvents {

    @JvmStatic
    val changes: PublishSubject<Boolean> = PublishSubject.create()

    private val tiles: PublishSubject<TfsTile> = PublishSubject.create()

    @JvmStatic
    fun observeChanges(): Observable<Boolean> = changes

    /** A tile's own views hear of its change (download progress, removal). */
    @JvmStatic
    fun notifyTileChanged(tile: TfsTile) = tiles.onNext(tile)

    /** A tile's library, follow or subscription state changed: its views and the lists and counts that hold it hear of it. */
    @JvmStatic
    fun notifyChanged(tile: TfsTile) {
        notifyTileChanged(tile)
        changes.onNext(true)
    }

    @JvmStatic
    fun addTiles(list: List<TfsTile>) = list.forEach { tiles.onNext(it) }

    /**
     * The full tile, fetched from the server when online (the given tile otherwise, or when the
     * fetch fails), then every later change of the same tile. With logStatus each emission's
     * download status is logged.
     */
    @JvmStatic
    fun observeTile(context: Context, tile: TfsTile, logStatus: Boolean): Observable<TfsTile> {
        val appContext = context.applicationContext
        val first = Observable.fromCallable {
            if (NetworkUtils.NetworkState.isConnected()) {
                ApiClient.getApi(appContext).getTileById(tile.getContentType(), tile.id).blockingGet()
            } else {
                tile
            }
        }.onErrorReturnItem(tile)
        val later = tiles.filter { it.id == tile.id && it.getContentType() == tile.getContentType() }
        return first.concatWith(later).doOnNext {
            if (logStatus) Logger.debug("TileEvents", "tile ${it.id} download status ${it.download_status}")
        }
    }
}
