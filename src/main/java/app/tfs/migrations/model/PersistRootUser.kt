/*
 * Gson-mapped stored user record that nests a PersistRootProfile; all four fields are nullable and
 * stay null when a key is missing.
 */
package app.tfs.migrations.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PersistRootUser(
    @SerializedName("token")
    val token: String? = null,
    @SerializedName("profile")
    val profile: PersistRootProfile? = null,
    @SerializedName("lastInternetActivity")
    val lastInternetActivity: Long? = null,
    @SerializedName("maxOfflineDays")
    val maxOfflineDays: Int? = null,
)
