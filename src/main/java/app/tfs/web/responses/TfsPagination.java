package app.tfs.web.responses;

import androidx.annotation.Keep;
import com.google.gson.annotations.SerializedName;

/**
 * Position of a page in a list; any field may be absent.
 */
@Keep
public class TfsPagination {
    @SerializedName("total") public Integer total;
    @SerializedName("count") public Integer count;
    @SerializedName("per_page") public Integer perPage;
    @SerializedName("current_page") public Integer currentPage;
    @SerializedName("total_pages") public Integer totalPages;

    public TfsPagination() {
    }
}
