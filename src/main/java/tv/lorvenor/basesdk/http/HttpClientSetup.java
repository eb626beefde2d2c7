/*
 * Sets up the shared HttpClientManager. It schedules a background clear of the external cache
 * directory, then registers client types 1, 3 and 4 in that order. Type 1 replaces the default
 * with a monitoring network interceptor and event listeners. Types 3 and 4 are then built from the
 * new type 1 client, so both inherit MonitorInterceptor. Type 3 replaces the event listener with
 * one that adds ImageSizeEventListener(50). Type 4 keeps type 1's listener and adds query
 * re-encoding, a no-store default and a 1 MiB disk cache.
 */
package tv.lorvenor.basesdk.http;

import android.content.Context;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import tv.lorvenor.basesdk.http.interceptor.CacheControlInterceptor;
import tv.lorvenor.basesdk.http.interceptor.MonitorInterceptor;
import tv.lorvenor.basesdk.http.interceptor.QueryParamInterceptor;
import tv.lorvenor.basesdk.yyframework.http.events.ConnectEventMonitor;
import tv.lorvenor.basesdk.yyframework.http.events.CompositeEventListener;
import tv.lorvenor.basesdk.yyframework.http.events.ImageSizeEventListener;
import tv.lorvenor.basesdk.yyframework.http.events.MetricsEventListener;
import tv.lorvenor.basesdk.yyframework.taskexecutor.TaskExecutor;

import tv.athena.klog.api.KLog;

public class HttpClientSetup {

    public static void setUp(Context context) {
        ensureCacheDir(context);
        registerInterceptors(context);
    }

    private static void registerInterceptors(Context context) {
        scheduleCacheEviction(context);

        // Type 1 must be configured first, because configure builds every later type from whatever
        // is stored under 1.
        HttpClientManager.getInstance().configure(1, builder -> {
            return addCommonInterceptors(builder);
        });

        // Builder.eventListener replaces the listener inherited from type 1, so this composite is
        // the only one type 3 uses.
        HttpClientManager.getInstance().configure(3, builder -> {
            return addRetryInterceptors(builder);
        });

        HttpClientManager.getInstance().configure(4, builder -> {
            return addDiskCache(context, builder);
        });
    }


    private static OkHttpClient addCommonInterceptors(OkHttpClient.Builder builder) {
        builder.addNetworkInterceptor(new MonitorInterceptor());
        builder.eventListener(new CompositeEventListener(new ConnectEventMonitor(), new MetricsEventListener()));
        return builder.build();
    }

    private static OkHttpClient addRetryInterceptors(OkHttpClient.Builder builder) {
        builder.eventListener(new CompositeEventListener(new ConnectEventMonitor(),
                new ImageSizeEventListener(50),
                new MetricsEventListener()));
        return builder.build();
    }

    private static OkHttpClient addDiskCache(Context context, OkHttpClient.Builder builder) {
        builder.addInterceptor(new QueryParamInterceptor());
        builder.addInterceptor(new CacheControlInterceptor());
        // Without a context or cache directory, type 4 still gets both interceptors but no disk
        // cache.
        if (context != null && context.getCacheDir() != null) {
            File httpCacheDir = new File(context.getCacheDir(), "http");
            // The cache lives in a "http" subfolder of the internal cache directory, with a
            // maximum size of 1024 × 1024 bytes (1 MiB).
            builder.cache(new Cache(httpCacheDir, 1024 * 1024));
        }

        return builder.build();
    }

    private static void scheduleCacheEviction(Context context) {
        if (context != null && context.getExternalCacheDir() != null) {
            // The eviction runs on TaskExecutor so the caller does not wait for disk I/O. It is
            // skipped when there is no external cache directory.
            TaskExecutor.execute(() -> evictCache(context));
        }
    }

    private static void evictCache(Context context) {
        // try-with-resources closes the cache after evictAll. Any Throwable is logged and
        // swallowed, so a failed clear cannot break setup.
        try (Cache cache = new Cache(context.getExternalCacheDir(), 10 * 1024 * 1024)) {
            cache.evictAll();
        } catch (Throwable t) {
            KLog.info("HttpCache", "evict Cache Failed %s", t);
        }
    }

    private static void ensureCacheDir(Context appContext) {

    }

}
