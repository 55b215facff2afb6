/*
 * Launches a coroutine and exposes its outcome as a Guava ListenableFuture. launchFuture merges
 * the scope's context with the given one, creates a GuavaFutureCoroutine, starts it with the
 * block, and returns that coroutine's settler future, which is settled when the coroutine
 * completes or is cancelled. launchFutureWithDefaults swaps in defaults chosen by a bit mask and
 * then delegates to launchFuture.
 */
package app.future;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlin.jvm.functions.Function2;

import com.google.common.util.concurrent.ListenableFuture;

import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public abstract class ListenableFutureBridge {
  public static final ListenableFuture launchFuture(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block) {
    // Start modes for which isLazy() is true are rejected before any coroutine exists.
    if (start.isLazy()) {
      throw new IllegalArgumentException(start + " start is not supported");
    }
    // Elements of the extra context are combined with the scope's context, so the coroutine
    // inherits what the scope carries.
    CoroutineContext newContext = CoroutineContextKt.newCoroutineContext(scope, context);
    GuavaFutureCoroutine guavaFutureCoroutine = new GuavaFutureCoroutine(newContext);
    // The coroutine is passed as the block's receiver, so the block runs with the coroutine as its
    // scope.
    guavaFutureCoroutine.start(start, guavaFutureCoroutine, block);
    return guavaFutureCoroutine.future;
  }

  // Bit 0 of the mask selects the default context, bit 1 the default start.
  public static ListenableFuture launchFutureWithDefaults(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block, int mask, Object marker) {
    if ((mask & 1) != 0) {
      context = EmptyCoroutineContext.INSTANCE;
    }
    // For example, mask 3 replaces both arguments, mask 2 only the start, and mask 0 keeps both as
    // passed.
    if ((mask & 2) != 0) {
      start = CoroutineStart.DEFAULT;
    }
    return launchFuture(scope, context, start, block);
  }
}
