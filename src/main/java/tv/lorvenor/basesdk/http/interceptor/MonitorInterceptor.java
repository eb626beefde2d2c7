/*
 * Network interceptor that times each request with elapsedRealtime and reports the URL, traceId
 * header, result code and duration to KLog and HiidoSDK. A successful response gives 0, an HTTP
 * error gives its status code, and an IOException is mapped to a negative code and then rethrown.
 * The report runs in finally, so it happens on success and on failure alike.
 */
package tv.lorvenor.basesdk.http.interceptor;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.yy.hiidostatis.api.HiidoSDK;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;

import tv.athena.klog.api.KLog;
import tv.athena.util.AppRuntime;
import tv.athena.util.NetworkUtil;
import tv.lorvenor.basesdk.kpi.util.UrlTrimmer;

/**
 * 用于监控请求的耗时和结果码
 */
public class MonitorInterceptor implements Interceptor {

    @Override
    public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
        Response response = null;
        Request request = chain.request();
        long startTime = SystemClock.elapsedRealtime();
        // -9 remains the code when a non-IO exception escapes proceed.
        int httpCode = -9;
        try {
            response = chain.proceed(request);
            // Any 2xx gives 0. For example, a 404 response is reported as 404.
            httpCode = response.isSuccessful() ? 0 : response.code();
        } catch (IOException e) {
            httpCode = mapExceptionToCode(e, chain.call());
            throw e;
        } finally {
            reportRequest(request, httpCode, startTime);
        }
        return response;
    }

    /**
     * 根据不同异常给响应码, 便于区分错误类型
     */
    private int mapExceptionToCode(IOException cause, Call call) {
        // Checks run in order and the first match wins. For example, a timed-out call that was
        // also cancelled reports -2, not -5.
        if (cause instanceof SocketTimeoutException) {
            return -2;
        }
        if (cause instanceof ConnectTimeoutException) {
            return -1;
        }
        if (cause instanceof SSLException) {
            return -3;
        }
        if (call.isCanceled()) { // 取消请求引发的错误
            return -5;
        }
        // An unknown host gives -11 when the device is offline and -6 when it is online. This
        // separates DNS failure from having no network.
        if (cause instanceof UnknownHostException) {
            if (!NetworkUtil.INSTANCE.isNetworkAvailable(AppRuntime.appContext)) {
                return -11;
            }
            return -6;
        }
        // Any other exception gives -10 when offline. Otherwise it is logged and gives -9.
        if (!NetworkUtil.INSTANCE.isNetworkAvailable(AppRuntime.appContext)) { // 未连接网络
            return -10;
        }
        KLog.info("HttpMonitor", "Request Exception:%s ", String.valueOf(cause));
        return -9;
    }

    private void reportRequest(Request request, int httpCode, long startTime) {
        // elapsedRealtime is not affected by wall-clock changes, so the duration in milliseconds
        // stays correct.
        long spend = SystemClock.elapsedRealtime() - startTime;
        String url = request.url().toString();
        String urlShort = UrlTrimmer.INSTANCE.trimUrl(url);
        KLog.info("HttpMonitor", "Http: %s TraceId:%s Code: %s Spend: %s", url, request.header("traceId"), httpCode, spend);
        // The full URL goes to the log, but the trimmed form is what gets reported to HiidoSDK.
        HiidoSDK.instance().reportReturnCode(50198, urlShort, spend, String.valueOf(httpCode));
    }
}
