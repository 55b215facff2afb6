/*
 * Gson model of a server error body with message, error and errors fields. getErrorMessage merges
 * these into one display string.
 */
package app.tfs.web.error;

import util.ListUtils;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class ApiErrorFormat {
    // --------------------- Utils & Consts -----------------------
    private static final String TAG = "ApiErrorFormat";

    // ----------------------- Server Error -----------------------
    @Expose
    @SerializedName("message")
    public String message;
    @Expose
    @SerializedName("error")
    public String error;
    @Expose
    @SerializedName("errors")
    public JsonObject errors;

    public boolean isError(){
        return true;
    }

    public String getErrorMessage(@Nullable Integer http_status) {

        // message wins, and error is used only when message is null or empty.
        String msg = message;

        if (TextUtils.isEmpty(msg) && error != null) {
            // may merge message and error?
            msg = error;
        }

        // This check runs after the text has been chosen, so for status 500 or a null status any
        // message or error text is discarded too.
        if (http_status == null || http_status == 500) { // 500 internal server error
            return null; // use default message
        }

        if (errors != null) {
            ArrayList<String> values = new ArrayList();

            // Only array values are collected, and within them only primitives, so a key mapping
            // to a plain string or an object is skipped.
            for (String key : errors.keySet()) {
                if (errors.get(key).isJsonArray()) {
                    JsonArray array = errors.getAsJsonArray(key);
                    for (int i = 0; i < array.size(); i++) {
                        if (array.get(i).isJsonPrimitive()) {
                            values.add(array.get(i).getAsString());
                        }
                    }
                }
            }

            if (ListUtils.sizeOf(values) > 0) {
                // Appended after any message, one value per line; for example, message "Invalid"
                // with errors {"name":["required"]} gives "Invalid\nrequired".
                msg = (msg == null ? "" : msg + "\n") + ListUtils.join(values, "\n");
            }
        }

        if (msg != null) {
            // If removing the generic phrase leaves nothing, the original text is kept; a message
            // that is exactly that phrase, with no errors, comes back unchanged.
            String trimmed = msg.replace("The given data was invalid.", "")
                    .trim(); // Validation error: The given data was invalid.
            if (trimmed.length() > 0) {
                msg = trimmed;
            }
        }

        return msg;
    }

}
