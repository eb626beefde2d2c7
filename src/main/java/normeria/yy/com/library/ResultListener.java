/*
 * onData delivers an int, a long, a String-to-Long map and a map of Long keys to
 * Containers.StringList; onError reports two codes and an exception.
 */
package normeria.yy.com.library;

import java.util.HashMap;

public interface ResultListener {
    void onError(int sdkResCode, int srvResCode, Exception exception);

    void onData(int paramInt, long paramLong1, HashMap<String, Long> paramHashMap, HashMap<Long, Containers.StringList> paramHashMap1);
}
