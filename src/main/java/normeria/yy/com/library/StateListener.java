package normeria.yy.com.library;

/**
 * Codes arrive through onCode; errors carry two int codes plus exception.
 */
public abstract interface StateListener
{
  public abstract void onCode(int paramInt);

  public abstract void onError(int paramInt1, int paramInt2, Exception paramException);
}
