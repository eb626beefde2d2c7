// Stand-in for the GSLB HTTP-DNS service of com.yy.gslbsdk (a maker SDK, not served), under the
// names the code calls: get the service, log switch, event listener, pre-resolve switch and host
// list, and a lookup that answers from the system resolver.
package com.yy.gslbsdk;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import com.yy.gslbsdk.thread.ThreadPool;

public class c_2 {

    private static c_2 instance;

    private final ThreadPool.ITaskExecutor executor;
    private GslbEvent.a listener;
    private boolean logEnabled;

    private c_2(ThreadPool.ITaskExecutor executor) {
        this.executor = executor;
    }

    public static synchronized c_2 a(Context context, String appId, ThreadPool.ITaskExecutor executor,
                                     String deviceId, String region) {
        if (instance == null) {
            instance = new c_2(executor);
        }
        return instance;
    }

    public void b(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public void a(GslbEvent.a listener) {
        this.listener = listener;
    }

    public void a(boolean preResolveAfterNetworkChange) {
    }

    public void a(final ArrayList<String> hosts) {
        for (final String host : hosts) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    a(host);
                }
            });
        }
    }

    public b_2 a(String host) {
        b_2 result = new b_2();
        try {
            List<String> ips = new ArrayList<>();
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address) {
                    ips.add(address.getHostAddress());
                }
            }
            result.c = ips.toArray(new String[0]);
            result.b = "system";
        } catch (Exception e) {
            result.a = -1;
        }
        if (logEnabled && listener != null) {
            listener.a("resolve " + host + " code " + result.a);
        }
        return result;
    }
}
