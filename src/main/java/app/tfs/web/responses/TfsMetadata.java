/*
 * Gson nests the pagination object here; it is null when the reply has no pagination key.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;
import com.google.gson.annotations.SerializedName;

/**
 * Metadata of a paged list.
 */
@Keep
public class TfsMetadata {
    @SerializedName("pagination") public TfsPagination pagination;

    public TfsMetadata() {
    }
}
