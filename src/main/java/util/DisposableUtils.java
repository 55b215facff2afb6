package util;

import io.reactivex.rxjava3.disposables.Disposable;

public final class DisposableUtils {

    private DisposableUtils() {
    }

    /**
     * Disposes d unless it is null or already disposed.
     */
    public static void dispose(Disposable d) {
        if (d != null && !d.isDisposed()) {
            d.dispose();
        }
    }
}
