package tv.athena.http.impl

import android.util.Log
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import tv.athena.http.HttpManager
import tv.athena.util.AppContext
import tv.athena.util.NetworkUtil

/**
 * The interceptor to deal with request as the config.
 *
 *
 * While the network is available, the request is sent again
 * until a successful response or `maxRetries` attempts.
 */
internal class RetryInterceptor(
        private val maxRetries: Int) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response: Response = chain.proceed(request)
        Log.d(HttpManager.getTag(), "RetryInterceptor = 1 response = $response")
        // The first attempt counts, so maxRetries 3 sends at most three requests, and 0 or 1 sends
        // one.
        var retryCount = 1
        // A null context skips all retries.
        AppContext.context?.let {
            // Availability is rechecked before each retry.
            while (NetworkUtil.isNetworkAvailable(it)) {
                if (!response.isSuccessful && retryCount < maxRetries) {
                    retryCount++
                    Log.d(HttpManager.getTag(), "RetryInterceptor = $retryCount response = $response")
                    response.close()
                    response = chain.proceed(request)
                } else break
            }
        }
        return response
    }
}
