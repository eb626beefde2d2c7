/*
 * Process-wide singleton that keeps OkHttpClient instances keyed by an integer config type. Type 1
 * is the default client, built lazily with fixed timeouts, HTTP/1.1 only, a custom DNS and a
 * header interceptor. getClient falls back to it for any type not configured. configure builds a
 * type's client from the current default's builder, so configured clients inherit its settings.
 * Configuring type 1 replaces the default, and later configure calls build on that replacement.
 * All access to the map is synchronized on the instance.
 */
package tv.lorvenor.basesdk.http;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.internal.Util;

import tv.lorvenor.basesdk.http.interceptor.HiidoHeaderInterceptor;
import tv.lorvenor.basesdk.yyframework.http.SmartDownloadDns;

public class HttpClientManager {
    /**
     * Limiting the list to HTTP/1.1 turns off HTTP/2 for every client built from it.
     */
    private static final List<Protocol> PROTOCOLS = Util.immutableList(Protocol.HTTP_1_1);
    private ArrayMap<Integer, OkHttpClient> clients = new ArrayMap<>(3);

    private HttpClientManager() {
    }

    private static class Holder {
        /**
         * The holder idiom makes the instance lazy and thread-safe, because JVM class
         * initialisation runs once.
         */
        private static final HttpClientManager INSTANCE = new HttpClientManager();
    }

    public static HttpClientManager getInstance() {
        return HttpClientManager.Holder.INSTANCE;
    }

    public synchronized OkHttpClient getClient(int configType) {
        OkHttpClient client = clients.get(configType);

        if (client == null) {
            // The fallback is not stored under configType. For example, getClient(7) with nothing
            // configured returns the client stored under key 1.
            client = getDefaultClient();
        }

        return client;
    }

    private synchronized OkHttpClient getDefaultClient() {
        OkHttpClient client = clients.get(1);
        if (client == null) {
            client = createClient();
            clients.put(1, client);
        }
        return client;
    }

    private OkHttpClient createClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .writeTimeout(20000, TimeUnit.MILLISECONDS)
                .protocols(PROTOCOLS)
                .dns(SmartDownloadDns.INSTANCE)
                .addInterceptor(new HiidoHeaderInterceptor())
                .build();
    }

    public interface ClientBuilder {
        OkHttpClient build(OkHttpClient.Builder builder);
    }

    public synchronized void configure(int configType, @NonNull ClientBuilder clientBuilder) {
        // newBuilder copies the default's settings and shares its connection pool and dispatcher
        // with it.
        OkHttpClient.Builder builder = getDefaultClient().newBuilder();
        OkHttpClient client = clientBuilder.build(builder);
        // This replaces any client already stored for this type.
        clients.put(configType, client);
    }

}
