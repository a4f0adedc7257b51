package hk.tormevan.xposed.apmplus.util;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get the message by calling
 * {@link #getMessage()}. You can also inquire whether a result is a
 * success or a failure by calling {@link #isSuccess()} and {@link #isFailure()}.
 */
public class IabResult {
  int mResponse;
  String mMessage;

  public IabResult(int response, String message) {
    mResponse = response;
    // A null or blank message falls back to the code's description alone. Otherwise the result is
    // message + " (response: <description>)".
    if (message == null || message.trim().length() == 0) {
      mMessage = IabHelper.getResponseDesc(response);
    }
    else {
      mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
    }
  }
  public String getMessage() { return mMessage; }
  /**
   * Only code 0 is success. Every other code, including negatives, is a failure.
   */
  public boolean isSuccess() { return mResponse == 0; }
  public boolean isFailure() { return !isSuccess(); }
  public String toString() { return "IabResult: " + getMessage(); }
}
