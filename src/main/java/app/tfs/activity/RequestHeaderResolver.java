/*
 * ResolvingDataSource resolver: every DataSpec the video player opens goes through
 * ActivityVideoPlayer.applyPlayerHeaders with this activity, and the player opens whatever
 * DataSpec comes back.
 */
package app.tfs.activity;

import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.ResolvingDataSource;

/** Adds the player's session headers to every video data request. */
@UnstableApi
public class RequestHeaderResolver implements ResolvingDataSource.Resolver {

    private final ActivityVideoPlayer activity;

    public RequestHeaderResolver(ActivityVideoPlayer activity) {
        this.activity = activity;
    }

    @Override
    public DataSpec resolveDataSpec(DataSpec dataSpec) {
        return ActivityVideoPlayer.applyPlayerHeaders(activity, dataSpec);
    }
}
