package app.future;

import com.google.common.util.concurrent.AbstractFuture;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

/**
 * The future a GuavaFutureCoroutine hands out: the coroutine's end settles it, and cancelling it
 * cancels the coroutine.
 */
final class FutureSettler extends AbstractFuture<Object> {
  private final Job job;

  FutureSettler(Job job) {
    this.job = job;
  }

  void setResult(Object value) {
    set(value);
  }

  /**
   * A cancellation cancels the future; any other failure completes it with that exception.
   */
  @Override
  public boolean setException(Throwable cause) {
    if (cause instanceof CancellationException) {
      return cancel(false);
    }
    return super.setException(cause);
  }

  @Override
  protected void afterDone() {
    if (isCancelled()) {
      job.cancel((CancellationException) null);
    }
  }
}
