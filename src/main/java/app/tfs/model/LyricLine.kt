/*
 * Gson-mapped lyric line; all three fields are nullable, so the JSON may omit any of them.
 */
package app.tfs.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LyricLine(
    @SerializedName("text")
    val text: String?,
    @SerializedName("tag")
    val tag: Boolean?,
    @SerializedName("time")
    val time: Float?
)
