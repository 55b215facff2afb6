/*
 * Re-fetches every fully downloaded collection and playlist tile of the current profile on the IO
 * dispatcher and saves each one again for download. The progress LiveData is set true before the
 * coroutine starts and posted false in finally, so observers see the pass end even when it fails
 * or no profile is set.
 */
package download

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.tfs.MyApp
import app.tfs.activity.MediaActivityBase
import app.tfs.db.DbMain
import app.tfs.db.TileDbOps
import app.tfs.model.TfsTile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import orm.CursorMapper
import util.Logger

/**
 * "Update downloads": reloads every downloaded collection and playlist of the current profile
 * from the server and saves it again for download, so contents added since are fetched too.
 */
object DownloadUpdates {
    private const val TAG = "DownloadUpdates"
    private val inProgress = MutableLiveData(false)
    private val scope = CoroutineScope(Dispatchers.IO)

    fun updatesInProgress(): LiveData<Boolean> = inProgress

    fun startUpdate(context: Context) {
        val app = context.applicationContext
        // setValue must run on the main thread, so startUpdate has to be called there; the reset
        // in finally uses postValue because it runs on an IO thread.
        inProgress.value = true
        scope.launch {
            try {
                val profileId = MyApp.getInstance(app).appState.profile.get()?.id
                if (profileId != null) {
                    for (type in listOf("collection", "playlist")) {
                        // Only tiles of this type and profile whose download_status is "complete"
                        // are refreshed.
                        val tiles = CursorMapper.mapAll(DbMain.TableName.tiles.createQuery()
                            .where("type = ?", type)
                            .whereLong("profile_id = ?", profileId)
                            .where("download_status = ?", "complete")
                            .query(DbMain.instance.database), ::TfsTile)
                        for (tile in tiles) {
                            // Each tile has its own try, so a failed fetch or save is logged and
                            // the loop goes on with the next tile.
                            try {
                                // refetched from the server (no local copy, forced)
                                val fresh = MediaActivityBase.loadTileAsync(app, tile, false, true).blockingGet() as TfsTile
                                TileDbOps.saveTile(app, fresh, profileId, true, false)
                            } catch (e: Exception) {
                                Logger.error(TAG, e)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.error(TAG, e)
            } finally {
                inProgress.postValue(false)
            }
        }
    }
}
