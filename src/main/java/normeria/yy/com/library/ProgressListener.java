package normeria.yy.com.library;

/**
 * Progress arrives through onProgress; errors carry two int codes plus exception.
 */
public abstract interface ProgressListener
{
  public abstract void onError(int sdkResCode, int srvResCode, Exception exception);

  public abstract void onProgress(int paramInt, long paramLong1, long paramLong2);
}
