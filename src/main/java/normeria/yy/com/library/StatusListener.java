/*
 * Callback pair: onStatus receives one int, and onFailure carries two codes and an exception.
 */
package normeria.yy.com.library;

public abstract interface StatusListener
{
  public abstract void onFailure(int sdkResCode, int srvResCode, Exception exception);

  public abstract void onStatus(int status);
}
