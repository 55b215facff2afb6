/*
 * Gson copies the device id and name from the reply's matching keys; either stays null if absent.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;
import com.google.gson.annotations.SerializedName;

/**
 * The device the account used last.
 */
@Keep
public class LastUsedDeviceResponse {
    @SerializedName("device_id") public String device_id;
    @SerializedName("device_name") public String device_name;

    public LastUsedDeviceResponse() {
    }
}
