package app.tfs.migrations.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Gson model of the stored root state. Each slice is itself a JSON string; only the user slice is
 * read.
 */
@Keep
data class PersistRoot(
    @SerializedName("user")
    val user: String? = null,
)
