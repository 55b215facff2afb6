package image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;

/**
 * Loads a bitmap into an ImageView at a fixed size (Target.SIZE_ORIGINAL for the source size)
 * instead of the view's measured size. Without a placeholder the current image stays up while
 * the new one loads.
 */
public class ImageTarget extends BitmapImageViewTarget {
    private final int width;
    private final int height;

    public ImageTarget(ImageView view, int width, int height) {
        super(view);
        this.width = width;
        this.height = height;
    }

    @Override
    public void getSize(@NonNull SizeReadyCallback cb) {
        cb.onSizeReady(width, height);
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        if (placeholder != null) {
            super.onLoadStarted(placeholder);
        }
    }
}
