/*
 * Receiver for log lines; SignalLog passes it the tag SIGNAL and the message text.
 */
package normeria.yy.com.library;

public interface LogSink
{
  public abstract void onDebug(String tag, String message);

  public abstract void onInfo(String tag, String message);
}
