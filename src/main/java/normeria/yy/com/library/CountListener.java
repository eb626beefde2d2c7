/*
 * Callback pair: onCounts receives two long values, and onError carries two result codes and an
 * exception.
 */
package normeria.yy.com.library;

public interface CountListener {
    void onCounts(long paramLong1, long paramLong2);

    void onError(int sdkResCode, int srvResCode, Exception exception);
}
