package normeria.yy.com.library;

/**
 * Leave results arrive through onLeaveResult; errors carry two int codes plus exception.
 */
public abstract interface ProgressListener
{
  public abstract void onError(int sdkResCode, int srvResCode, Exception exception);

  public abstract void onLeaveResult(int paramInt, long paramLong1, long paramLong2);
}
