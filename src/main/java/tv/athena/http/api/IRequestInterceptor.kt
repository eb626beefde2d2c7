/*
 * A hook that is handed a request, returns a Boolean and may throw IOException.
 */
package tv.athena.http.api

import java.io.IOException

interface IRequestInterceptor {
    /**
     * 拦截并处理request.
     *
     * @param request request
     */
    @Throws(IOException::class)
    fun intercept(request: IRequest<*>): Boolean
}
