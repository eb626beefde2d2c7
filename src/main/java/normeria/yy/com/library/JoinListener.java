package normeria.yy.com.library;

/**
 * Join results arrive through onJoined; errors carry two int codes.
 */
public interface JoinListener
{
  public abstract void onError(int sdkResCode, int srvResCode, Exception exception);

  public abstract void onJoined(int paramInt, long paramLong1, long paramLong2);
}
