/*
 * Callback pair: onCode receives one int, and onError carries two codes and an exception.
 */
package normeria.yy.com.library;

public abstract interface StateListener
{
  public abstract void onCode(int code);

  public abstract void onError(int sdkResCode, int srvResCode, Exception exception);
}
