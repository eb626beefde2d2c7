/*
 * Application interceptor that adds a no-store Cache-Control to any request without that header,
 * so the response cache does not store those responses. Requests that set their own header pass
 * through unchanged.
 */
package tv.lorvenor.basesdk.http.interceptor;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CacheControlInterceptor implements Interceptor {

    /**
     * Despite the field's name, it holds only the no-store directive.
     */
    public static final CacheControl maxStaleCacheControl = new CacheControl.Builder()
            .noStore()
            .build();

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request newRequest = request;
        if (request.header("Cache-Control") == null) {
            newRequest = request.newBuilder().cacheControl(maxStaleCacheControl).build();
        }
        return chain.proceed(newRequest);
    }
}
