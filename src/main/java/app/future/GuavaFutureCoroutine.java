package app.future;

import K0.g_2;

/**
 * Completion settles future: a failure goes through setException, a value through setResult.
 */
final class GuavaFutureCoroutine extends d1.a_2 {
  public final FutureSettler future = new FutureSettler(this);

  public GuavaFutureCoroutine(g_2 context) {
    super(context, true, true);
  }

  @Override
  protected void O0(Throwable cause, boolean flag) {
    this.future.setException(cause);
  }

  @Override
  protected void P0(Object value) {
    this.future.setResult(value);
  }
}
