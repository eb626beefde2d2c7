/*
 * Collects url, method, headers, params, body and two callbacks, then sends them in one step.
 * execute looks up IHttpService through ServiceLocator, creates a request for the given class,
 * fills it in and enqueues it. The outcome goes to onSuccess with the parsed body or to onError
 * with the request and a Throwable. If no service or no request is available, nothing is sent and
 * neither callback runs.
 */
package tv.athena.httpadapter

import tv.athena.core.service.locator.ServiceLocator
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback

class RequestBuilder<T> {
    var url : String = ""
    var method : String = "GET"
    var headers : Map<String,String>? = null
    var params : Map<String,String>? = null
    var body : Any? = null

    //回调
    var onSuccess : (T) -> Unit = {}
    /**
     * Both callbacks default to no-ops, so a caller may set only the one it needs.
     */
    var onError  : (IRequest<T>,Throwable) -> Unit = {_,_ -> }

    fun execute(clazz : Class<T>) {
        var service = ServiceLocator.getService(IHttpService::class.java)
        var request = service?.newRequest(clazz)
        request?.apply {
            setUrl(url)
            startPart(method)
            addFormParams(headers)
            setExtraParams(params)
            // A body is attached only when one was set, so a GET with a null body never calls
            // setBody.
            body?.apply {
                setBody(body!!)
            }

            enqueue(object : ICallback<T> {
                override fun onSuccess(response: IResponse<out T>) {
                    var body = response.parseBody()
                    // A null parsed body is reported through onError with the status code in the
                    // message, so onSuccess is never called with null.
                    if(body != null) {
                        this@RequestBuilder.onSuccess(body)
                    } else {
                        onError(this@apply,Exception("statusCode :${response.getStatusCode()} result is null"))
                    }

                }

                override fun onFailure(
                    request: IRequest<T>,
                    error: Throwable?
                ) {
                    // A null error is replaced with a generic exception, so onError always
                    // receives a non-null Throwable.
                    onError(request,error ?: Exception("http request error "))

                }

            })
        }


    }
}
