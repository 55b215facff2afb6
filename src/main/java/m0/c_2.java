package m0;

import g0.v_2;

/**
 * Interface with a single no-argument method that returns a v_2.
 */
public interface c_2 {
    v_2 b();
}
