/*
 * Logs how long each connection attempt takes. connectStart stores the start time and target
 * address for each Call. connectEnd or connectFailed then removes that entry and logs the host,
 * resolved address, elapsed milliseconds and success. Timing uses elapsedRealtime, which
 * wall-clock changes do not affect.
 */
package tv.lorvenor.basesdk.yyframework.http.events;

import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.Pair;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Collections;
import java.util.Map;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;

import tv.athena.klog.api.KLog;

public class ConnectEventMonitor extends EventListener {

    /**
     * Synchronized because callbacks for different calls can arrive on different threads. A second
     * connectStart on the same call replaces the first entry.
     */
    private Map<Call, Pair<Long, InetSocketAddress>> connectStarts = Collections.synchronizedMap(new ArrayMap<>());

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        connectStarts.put(call, new Pair<>(SystemClock.elapsedRealtime(), inetSocketAddress));
    }


    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);

    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        reportConnect(call, false);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        reportConnect(call, true);
    }

    private void reportConnect(Call call, boolean result) {
        try {
            // result is true on failure, and the log prints its negation as success. A missing
            // entry, such as an end with no recorded start, is ignored. Any error here is only
            // logged, so it cannot disturb the call.
            Pair<Long, InetSocketAddress> item = connectStarts.remove(call);
            if (item == null || item.first == null || item.second == null)
                return;

            long costTime = SystemClock.elapsedRealtime() - item.first;
            KLog.info("ConnectEventMointor", "Connect Host %s(%s) Speed: %s Result: %s", call.request().url().host(), item.second.getAddress().getHostAddress(), costTime, !result);
        } catch (Throwable e) {
            KLog.error("ConnectEventMointor", "Connect Host Failed", e);
        }
    }
}
