package app.tfs.web.responses;

import androidx.annotation.Keep;
import com.google.gson.annotations.SerializedName;

/**
 * A reply that carries only a message.
 */
@Keep
public class MessageResponse {
    @SerializedName("message") public String message;

    public MessageResponse() {
    }
}
