/*
 * Creates empty PictureInPictureParams builders; the class is marked for API 26 and above, where
 * that builder exists.
 */
package pip;

import android.app.PictureInPictureParams;

import androidx.annotation.RequiresApi;

/**
 * Builds picture-in-picture parameters.
 */
@RequiresApi(26)
public final class PipParamsFactory {
    private PipParamsFactory() {
    }

    public static PictureInPictureParams.Builder newBuilder() {
        return new PictureInPictureParams.Builder();
    }
}
