package app.tfs.web.responses;

import androidx.annotation.Keep;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * One page of a list: the items and the paging metadata.
 */
@Keep
public class PagedResponse<T> {
    @SerializedName("data") public ArrayList<T> data;
    @SerializedName("meta") public TfsMetadata meta;

    public PagedResponse() {
    }
}
