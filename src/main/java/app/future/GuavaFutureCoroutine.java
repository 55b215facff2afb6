/*
 * Coroutine whose outcome is forwarded to a FutureSettler built with a reference to it: normal
 * completion sets the settler's result, and cancellation or failure sets its exception.
 */
package app.future;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.AbstractCoroutine;

final class GuavaFutureCoroutine extends AbstractCoroutine<Object> {
  public final FutureSettler future = new FutureSettler(this);

  public GuavaFutureCoroutine(CoroutineContext context) {
    super(context, true, true);
  }

  @Override
  protected void onCancelled(Throwable cause, boolean handled) {
    this.future.setException(cause);
  }

  @Override
  protected void onCompleted(Object value) {
    this.future.setResult(value);
  }
}
