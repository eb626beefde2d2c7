/*
 * Measures connection setup for each Call and reports it to HiidoSDK. connectStart stores an
 * elapsedRealtime timestamp. connectEnd or connectFailed then removes it and reports the trimmed
 * URL, elapsed milliseconds and a string result code derived from the failure, if any. Reporting
 * errors are caught and logged, so they do not propagate into OkHttp.
 */
package tv.lorvenor.basesdk.yyframework.http.events;

import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.yy.hiidostatis.api.HiidoSDK;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Map;

import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;

import org.apache.http.conn.ConnectTimeoutException;

import tv.athena.klog.api.KLog;
import tv.athena.util.AppContext;
import tv.athena.util.NetworkUtil;
import tv.lorvenor.basesdk.kpi.util.UrlTrimmer;

public class MetricsEventListener extends EventListener {

    /**
     * Synchronized map keyed by Call; a repeated connectStart for a call overwrites its earlier
     * time.
     */
    private Map<Call, Long> connectStarts = Collections.synchronizedMap(new ArrayMap<>());

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        connectStarts.put(call, SystemClock.elapsedRealtime());
    }


    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);

    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        reportConnect(call, protocol, inetSocketAddress, null);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        reportConnect(call, protocol, inetSocketAddress,ioe);

    }


    private void reportConnect(Call call, Protocol protocol, InetSocketAddress inetSocketAddress, IOException ioException) {
        try {
            Long startTime = connectStarts.remove(call);
            // Nothing is reported without a stored start time, so each start is reported at most
            // once.
            if (startTime == null)
                return;
            long costTime = SystemClock.elapsedRealtime() - startTime;
            // An unresolved socket address has no InetAddress. The resulting exception is caught
            // below, and the attempt goes unreported.
            String address = inetSocketAddress.getAddress().getHostAddress();
            String hostName = call.request().url().host();
            String errCode = resultCode(ioException, call);

            String url = call.request().url().toString();
            // The URL is trimmed by UrlTrimmer before reporting, while the log shows the host and
            // address instead.
            String trimmedUrl = UrlTrimmer.INSTANCE.trimUrl(url);

            HiidoSDK.instance().reportReturnCode(50199, trimmedUrl, costTime, errCode);
            KLog.info("MetricsEventListener", "Connect Host:%s address:%s Speed: %s Result: %s", hostName, address, costTime, ioException);

        } catch (Throwable e) {
            KLog.error("MetricsEventListener", "Connect Host Failed", e);
        }
    }

    private String resultCode(IOException ioException, Call call) {
        String errCode = "0";
        if (ioException == null) {
            return errCode;
        }
        // 0表示成功
        if (call.isCanceled()) {
            errCode = "-6";
        } else if (ioException instanceof ConnectTimeoutException) {
            errCode = "-1";
        } else if (ioException instanceof SocketTimeoutException) {
            errCode = "-3";
        } else if (ioException instanceof SSLException) {
            errCode = "-4";
        } else if (ioException instanceof SocketException) {
            errCode = "-10";
        } else if (ioException instanceof UnknownHostException) {
            // An UnknownHostException splits on connectivity: "-9" with no network, "7" with one.
            if (!NetworkUtil.INSTANCE.isNetworkAvailable(AppContext.context)) {
                errCode = "-9";
            }else{
                errCode="7";
            }
        } else if (!NetworkUtil.INSTANCE.isNetworkAvailable(AppContext.context)) {
            errCode = "-8";
        } else {
            errCode = "-2";
        }
        return errCode;
    }

}
