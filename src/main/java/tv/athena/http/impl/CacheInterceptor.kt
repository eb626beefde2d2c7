package tv.athena.http.impl

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 缓存拦截器.
 */
internal class CacheInterceptor(private var maxAge: Long) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val response: Response = chain.proceed(chain.request())
        // The headers are set on the response after the network call; for example, maxAge 60 gives
        // "public, max-age=60".
        return response.newBuilder()
                .removeHeader("Pragma") // Remove if there is a Pragma head, Pragma usually no cache in HTTP1. 0 also support HTTP1. Had no Cache-Control ability 0
                .removeHeader("Cache-Control") // Remove if there is a Cache-Control head, the server HTTP1. 0 could be add.
                .header("Cache-Control", "public, max-age=" + maxAge) // Add cache information
                .build()
    }
}
