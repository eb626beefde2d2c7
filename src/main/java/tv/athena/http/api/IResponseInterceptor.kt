/*
 * A callback given the request, its response or throwable, and a duration.
 */
package tv.athena.http.api

import java.io.IOException

interface IResponseInterceptor {

    @Throws(IOException::class)
    fun onResponse(
        request: IRequest<*>,
        response: IResponse<*>?,
        duration: Long,
        throwable: Throwable?
    )
}
