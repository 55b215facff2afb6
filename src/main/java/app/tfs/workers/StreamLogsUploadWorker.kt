package app.tfs.workers

import android.content.Context
import app.tfs.api.ApiClient
import app.tfs.db.DbMain
import app.tfs.model.TfsStreamLog
import app.tfs.web.requests.BulkStreamLogRequestBody
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import query.QueryBuilder
import util.Logger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Sends the stream logs stored while offline: reads the stream_logs rows, posts them in bulk (one
 * request per device id) and deletes the rows that were accepted. Runs in the background on
 * RxJava's io scheduler; one upload at a time.
 */
class StreamLogsUploadWorker private constructor(private val context: Context) {

    private fun upload() {
        val table = DbMain.TableName.stream_logs.getInfo()
        val logs = table.query(TfsStreamLog::class.java, context, QueryBuilder())
        val api = ApiClient.getApi(context)
        for ((deviceId, rows) in logs.groupBy { it.device_id }) {
            api.logStreamsBulk(BulkStreamLogRequestBody(deviceId, 1, rows)).blockingAwait()
            table.delete(context, QueryBuilder().whereIn("_id", rows.map { it._id }))
        }
    }

    companion object {
        private val running = AtomicBoolean(false)

        fun enqueue(context: Context) {
            if (!running.compareAndSet(false, true)) return
            val worker = StreamLogsUploadWorker(context.applicationContext)
            Completable.fromAction { worker.upload() }
                .subscribeOn(Schedulers.io())
                .doFinally { running.set(false) }
                .subscribe({}, { Logger.error("StreamLogsUploadWorker", it) })
        }
    }
}
