package normeria.yy.com.library;

/**
 * Receives tag and message; SignalLog always passes the tag SIGNAL.
 */
public interface LogSink
{
  public abstract void onDebug(String paramString1, String paramString2);

  public abstract void onInfo(String paramString1, String paramString2);
}
