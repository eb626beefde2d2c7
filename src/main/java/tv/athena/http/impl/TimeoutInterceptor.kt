package tv.athena.http.impl

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The interceptor that puts a cache control built from `timeout` seconds on each request.
 */
internal class TimeoutInterceptor(
        private var timeout: Long) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // timeout is narrowed with toInt, so it must fit in an Int.
        val cacheControl = CacheControl.Builder()
                .maxAge(timeout.toInt(), TimeUnit.SECONDS)
                .build()
        // Each request is sent with this cache control in place of its own.
        return chain.proceed(request.newBuilder()
                .cacheControl(cacheControl)
                .build())
    }
}
