/*
 * Unchecked exception for emitting a value with no outstanding request; create() builds one with a
 * fixed message.
 */
package app.backpressure;

public final class MissingRequestException extends RuntimeException {
  public MissingRequestException(String str) {
    super(str);
  }

  public static MissingRequestException create() {
    return new MissingRequestException("Could not emit value due to lack of requests");
  }
}
