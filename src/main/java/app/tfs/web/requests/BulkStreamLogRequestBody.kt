/*
 * Gson request body grouping stream logs under one device id; only device_id is nullable, while
 * the offline flag and item list are required.
 */
package app.tfs.web.requests

import androidx.annotation.Keep
import app.tfs.model.TfsStreamLog
import com.google.gson.annotations.SerializedName

@Keep
data class BulkStreamLogRequestBody(
    @SerializedName("device_id")
    val device_id: String?,
    @SerializedName("is_offline")
    val is_offline: Int,
    @SerializedName("content_items")
    val content_items: List<TfsStreamLog>,
)
