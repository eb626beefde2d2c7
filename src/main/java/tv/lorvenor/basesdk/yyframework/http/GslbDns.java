/*
 * Resolves hostnames for OkHttp through a lazily created GSLB client, with the system resolver as
 * fallback. lookup first honours a debug-only IP override for oss.example. Next it queries the
 * client when DnsHostFilter allows it and converts each returned string with parseIpv4. If that
 * yields nothing it uses Dns.SYSTEM, then times the whole attempt and reports it to HiidoSDK.
 * preResolveHosts hands the fixed host list to the client.
 */
package tv.lorvenor.basesdk.yyframework.http;

import android.annotation.SuppressLint;
import android.app.Application;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.yy.gslbsdk.GslbEvent;
import com.yy.gslbsdk.b_2;
import com.yy.gslbsdk.c_2;
import com.yy.hiidostatis.api.HiidoSDK;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Dns;

import tv.athena.klog.api.KLog;
import tv.athena.util.LocaleUtils;
import tv.athena.util.prefs.SharedPrefsCache;
import tv.lorvenor.basesdk.api.BasicConfig;
import tv.lorvenor.basesdk.yyframework.http.dns.DnsHostFilter;
import tv.lorvenor.basesdk.yyframework.taskexecutor.queue.TaskQueue;

public class GslbDns implements Dns {

    private static GslbDns instance;

    private c_2 gslbClient;

    /**
     * Fixed host list for preResolveHosts. There it is copied into a fresh ArrayList, so the
     * client gets a mutable list separate from this array.
     */
    private final static String[] hostsToPreResolve = new String[]{
            "api-gateway.example",
            "oss.example",
            "api-public.example",
    };

    private GslbDns() {
        this.gslbClient = null;
        initGslb();
    }

    private void initGslb() {
        KLog.debug("GslbDns", "initHttpDns ");
        Application app = BasicConfig.getInstance().getApplication();
        gslbClient = c_2.a(app, "YOUR_GSLB_APP_ID",
                new TaskQueue(), HiidoSDK.instance().getDeviceId(app), LocaleUtils.getRegion());

        gslbClient.b(BasicConfig.getInstance().isDebuggable());

        gslbClient.a(new GslbEvent.a() {
            @Override
            public void a(String eventType) {
                KLog.debug("GslbEvent", "HttpDnsService " + eventType);
            }
        });
    }

    public static GslbDns getInstance() {
        // The class-level lock ensures the singleton, and so initGslb's client setup, is created
        // at most once even when several first callers arrive together.
        synchronized (GslbDns.class) {
            if (instance == null) {
                instance = new GslbDns();
            }
            return instance;
        }
    }

    public void preResolveHosts() {
        KLog.debug("GslbDns", "preResolveHosts");
        gslbClient.a(true);
        gslbClient.a(new ArrayList<String>(Arrays.asList(hostsToPreResolve)));
    }


    @SuppressLint("DefaultLocale")
    @Override
    @SuppressWarnings("unchecked")
    public List<InetAddress> lookup(@Nullable String hostname) throws UnknownHostException {


        // Null or empty names return an empty list at once, before any timing or reporting.
        if (TextUtils.isEmpty(hostname)) {
            return Collections.emptyList();
        }

        List<InetAddress> ips = resolveDebugIp(hostname);
        if (ips != null && !ips.isEmpty()) {
            return ips;
        }

        Long startTimeMills = System.currentTimeMillis();
        int errorCode = 0;
        List<InetAddress> ins = new ArrayList<>();
        try {

            if (DnsHostFilter.shouldUseGslb(hostname)) {
                b_2 res = gslbClient.a(hostname);

                // Each address string is parsed on its own. A string that makes parseIpv4 throw is
                // skipped, so a partly bad list still yields its good addresses.
                if (res.c.length > 0) {
                    for (int i = 0; i < res.c.length; i++) {
                        try {
                            ins.add(InetAddress.getByAddress(hostname, parseIpv4(res.c[i])));
                        } catch (Throwable ignored) {
                        }
                    }
                    if (ins.isEmpty()) {
                        KLog.warn("GslbDns", "lookup host Success! But parseIpv4Address Error! Host: %s ErrorCode:%s  IPS: %s", res.b, res.a, Arrays.asList(res.c));
                    } else {
                        KLog.debug("GslbDns", "lookup host Success! hostname:" + hostname + " mDataSource:" + res.b + " mErrorCode:" + res.a + " res.IPList:" + Arrays.asList(res.c));
                    }
                } else {
                    KLog.debug("GslbDns", "getIpsByHost error.hostname:" + hostname + " mErrorCode:" + res.a);
                }
                // The result's a value is kept even when addresses were found. The report uses it
                // only if the final list is empty.
                errorCode = res.a;
            } else {
                KLog.debug("GslbDns", "No need use GSLB dns !");
            }
            if (ins.isEmpty()) {
                ins = Dns.SYSTEM.lookup(hostname);
            }
        } catch (UnknownHostException e) {
            KLog.error("GslbDns", "lookup host by system error", e);
            // The system resolver runs only when ins is empty, so after it throws, lookup returns
            // that empty list instead of rethrowing.
            errorCode = 100;
        }


        long spendTime = System.currentTimeMillis() - startTimeMills;
        // The reported value is "0" whenever addresses were found, even through the system
        // fallback. Otherwise it is the kept error code as a string, e.g. "100" after a system
        // failure.
        HiidoSDK.instance().reportReturnCode(50207, hostname, spendTime, ins.isEmpty() ? errorCode + "" : "0");
        KLog.info("GslbDns", "lookup host Success! hostname:%s, spent time:%d, errorCode:%d", hostname, spendTime, errorCode);
        return ins;
    }

    private List<InetAddress> resolveDebugIp(String hostname) {
        // The override applies only in debuggable builds, only to oss.example, and only when the
        // oss_debug_ip preference is non-empty. A value that parseIpv4 rejects is swallowed, and
        // the null return sends lookup down its normal path.
        if (BasicConfig.getInstance().isDebuggable() && hostname.equals("oss.example") && SharedPrefsCache.getDefault().getString("oss_debug_ip", "").length() > 0) {
            try {
                InetAddress addr = InetAddress.getByAddress(hostname, parseIpv4(SharedPrefsCache.getDefault().getString("oss_debug_ip", "")));
                List<InetAddress> ret = new ArrayList<>();
                ret.add(addr);
                return ret;
            } catch (Throwable ignored) {

            }
        }
        return null;
    }

    public static byte[] parseIpv4(String ip) {

        byte[] b = new byte[4];
        String[] ips = ip.split("\\.");
        for (int i = 0; i < b.length; i++) {
            b[i] = Integer.valueOf(ips[i]).byteValue();
        }
        return b;
    }

}
