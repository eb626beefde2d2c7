/*
 * A request configured by setters that return the request. It is sent either with enqueue, which
 * reports to a callback, or with execute, which returns the response or null.
 */
package tv.athena.http.api

import tv.athena.http.api.callback.ICallback

interface IRequest<T>  {
    fun setUrl(url: String): IRequest<T>

    fun enqueue(callback: ICallback<T>)

    fun execute(): IResponse<T>?

    fun addFormParams(params: Map<String, String>?): IRequest<T>

    fun setBody(body: Any)

    fun isCanceled(): Boolean

    fun getTag(): String?

    fun startPart(name: String): IRequest<T>

    fun setExtraParams(param: Map<String, String>?): IRequest<T>

    fun isExecuted(): Boolean

    fun cancel()

}
