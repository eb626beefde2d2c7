package normeria.yy.com.library;

/**
 * Send results arrive through onSendResult; errors carry two int codes.
 */
public interface JoinListener
{
  public abstract void onError(int sdkResCode, int srvResCode, Exception exception);

  public abstract void onSendResult(int paramInt, long paramLong1, long paramLong2);
}
