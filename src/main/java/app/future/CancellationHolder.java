/*
 * Immutable holder for a CancellationException, kept in a public final field that the constructor
 * sets once.
 */
package app.future;

import java.util.concurrent.CancellationException;

final class CancellationHolder {
  public final CancellationException cause;

  public CancellationHolder(CancellationException cancellationException) {
    this.cause = cancellationException;
  }
}
