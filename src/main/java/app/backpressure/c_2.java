package app.backpressure;

import io.reactivex.rxjava3.core.Observable;

/**
 * Interface with a single no-argument method that returns a v_2.
 */
public interface c_2 {
    Observable b();
}
