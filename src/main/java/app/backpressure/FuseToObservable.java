package app.backpressure;

import io.reactivex.rxjava3.core.Observable;

/**
 * Interface with a single no-argument method that returns an Observable.
 */
public interface FuseToObservable {
    Observable fuseToObservable();
}
