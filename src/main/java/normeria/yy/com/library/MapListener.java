/*
 * Callback pair: onMap delivers an int, two longs and a map keyed by Long, and onError carries two
 * codes and an exception.
 */
package normeria.yy.com.library;

import java.util.Map;

public abstract interface MapListener
{
  public abstract void onError(int sdkResCode, int srvResCode, Exception exception);

  public abstract void onMap(int paramInt, long paramLong1, long paramLong2, Map<Long, String> paramMap);
}
