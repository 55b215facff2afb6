/*
 * Gson reads the profiles array into a list; the field stays null, not empty, when the key is
 * absent.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;
import app.tfs.model.TfsProfile;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * The profiles of an account.
 */
@Keep
public class ProfilesForLoginResponse {
    @SerializedName("profiles") public ArrayList<TfsProfile> profiles;

    public ProfilesForLoginResponse() {
    }
}
