/*
 * Gson-mapped profile record whose JSON keys match the property names; every field is nullable
 * with a null default, so absent keys stay null.
 */
package app.tfs.migrations.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PersistRootProfile(
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("user_id")
    val user_id: Long? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("avatar_url")
    val avatar_url: String? = null,
    @SerializedName("pin_required")
    val pin_required: Int? = null,
)
