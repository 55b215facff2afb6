package app.future;

import K0.g_2;
import K0.h_2;

import T0.p_2;

import com.google.common.util.concurrent.ListenableFuture;

import d1.F_2;
import d1.J;
import d1.L_2;

public abstract class ListenableFutureBridge {
  public static final ListenableFuture launchFuture(J scope, g_2 context, L_2 start, p_2 block) {
    // Start modes for which c() is true are rejected before any coroutine exists.
    if (start.c()) {
      throw new IllegalArgumentException(start + " start is not supported");
    }
    g_2 newContext = F_2.e(scope, context);
    GuavaFutureCoroutine guavaFutureCoroutine = new GuavaFutureCoroutine(newContext);
    guavaFutureCoroutine.Q0(start, guavaFutureCoroutine, block);
    return guavaFutureCoroutine.future;
  }

  // Bit 0 of the mask selects the default context, bit 1 the default start.
  public static ListenableFuture launchFuture$default(J scope, g_2 context, L_2 start, p_2 block, int mask, Object marker) {
    if ((mask & 1) != 0) {
      context = h_2.c;
    }
    if ((mask & 2) != 0) {
      start = L_2.DEFAULT;
    }
    // Mask 3 uses both defaults; mask 2 keeps the given context. The marker is ignored.
    return launchFuture(scope, context, start, block);
  }
}
