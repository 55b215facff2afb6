package provider;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * What the image preloader (adapters.ContentAdapter) asks of rows: the item builds its image
 * request, the holder gives the view whose size the request is made for.
 */
public final class ViewProviders {

    private ViewProviders() {
    }

    public interface ViewProvider {
        View getImageView();
    }

    public interface ImageRequestProvider {
        /**
         * May return null when the item has no image to load.
         */
        RequestBuilder buildRequest(Context context, RequestManager requestManager);
    }
}
