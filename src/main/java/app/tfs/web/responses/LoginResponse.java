/*
 * Gson fills the token, device id, profile and offline day limit from their keys; max_offline_days
 * is boxed and null when absent.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;
import app.tfs.model.TfsProfile;
import com.google.gson.annotations.SerializedName;

/**
 * Session returned by login and profile swap.
 */
@Keep
public class LoginResponse {
    @SerializedName("token") public String token;
    @SerializedName("device_id") public String device_id;
    @SerializedName("profile") public TfsProfile profile;
    @SerializedName("max_offline_days") public Integer max_offline_days;

    public LoginResponse() {
    }
}
