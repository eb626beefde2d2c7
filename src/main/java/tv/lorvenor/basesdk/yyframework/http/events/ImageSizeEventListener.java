/*
 * In debuggable builds, logs each response body's size against a kilobyte limit: at error level
 * when the limit is exceeded, at debug level otherwise.
 */
package tv.lorvenor.basesdk.yyframework.http.events;

import okhttp3.Call;
import okhttp3.EventListener;

import tv.athena.klog.api.KLog;
import tv.lorvenor.basesdk.api.BasicConfig;

public class ImageSizeEventListener extends EventListener {

    private long maxSizeBytes = 0;

    public ImageSizeEventListener(int maxSizeKB) {
        // Shifting by 10 multiplies by 1024 in int arithmetic, so 200 gives 204800 bytes. Inputs
        // of 2097152 or more wrap.
        this.maxSizeBytes = maxSizeKB << 10;
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        if (BasicConfig.getInstance().isDebuggable()) {
            if (byteCount > maxSizeBytes) {
                KLog.error("ImageSizeMonitor", "Warning!!! Image Over Size! %s , %s", null, call.request().url(), byteCount);
            } else {
                KLog.debug("ImageSizeMonitor", "Image Size! %s , %s", call.request().url(), byteCount);
            }
        }
    }
}
