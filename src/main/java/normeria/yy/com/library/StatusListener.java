package normeria.yy.com.library;

/**
 * Status arrives through onStatus; failures carry two int codes plus exception.
 */
public abstract interface StatusListener
{
  public abstract void onFailure(int paramInt1, int paramInt2, Exception paramException);

  public abstract void onStatus(int paramInt);
}
