package hk.tormevan.xposed.apmplus.util;

/** Exception thrown when Base64 decoding fails. */
public class Base64DecoderException extends Exception {
  public Base64DecoderException() {
    super();
  }

  /**
   * s becomes the detail returned by getMessage().
   */
  public Base64DecoderException(String s) {
    super(s);
  }
}
