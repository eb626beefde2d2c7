/*
 * Callback pair: onResult receives an int and two longs, and onError carries two codes and an
 * exception.
 */
package normeria.yy.com.library;

public interface TimeListener {
    void onResult(int paramInt, long paramLong1, long paramLong2);

    void onError(int sdkResCode, int srvResCode, Exception exception);
}
