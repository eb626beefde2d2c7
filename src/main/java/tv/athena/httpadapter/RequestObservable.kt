/*
 * Runs a request synchronously on the subscribing thread. It emits the single response from
 * execute and then completes. The Disposable handed to the observer cancels the request, and it
 * reports itself disposed once the request is canceled. After cancellation no further signals
 * reach the observer.
 */
package tv.athena.httpadapter

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.Exceptions
import io.reactivex.plugins.RxJavaPlugins
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse

internal class RequestObservable<T : Any>(private var request: IRequest<T>) : Observable<IResponse<out T>>() {
    override fun subscribeActual(observer: Observer<in IResponse<out T>>) {


        // onSubscribe comes before the blocking execute, so the subscriber can cancel while the
        // call is still running.
        observer.onSubscribe(
            RequestDisposable(request)
        )

        // terminated is set just before onComplete. An exception thrown from onComplete then goes
        // to RxJavaPlugins instead of causing a second terminal event.
        var terminated = false
        try {
            val response = request.execute()

            if (!request.isCanceled()) {
                // A null response throws here. That exception is caught below and delivered as
                // onError.
                observer.onNext(response!!)
            }

            if (!request.isCanceled()) {
                terminated = true
                observer.onComplete()
            }
        } catch (t: Throwable) {
            Exceptions.throwIfFatal(t)
            if (terminated) {
                RxJavaPlugins.onError(t)
            } else if (!request.isCanceled()) {
                // If the observer's own onError throws, both errors are combined and sent to the
                // global RxJava handler.
                try {
                    observer.onError(t)
                } catch (inner: Throwable) {
                    Exceptions.throwIfFatal(inner)
                    RxJavaPlugins.onError(CompositeException(t, inner))
                }
            }
        }

    }

    private class RequestDisposable(private val request: IRequest<*>) : Disposable {
        override fun dispose() {
            request.cancel()
        }

        override fun isDisposed(): Boolean {
            return request.isCanceled()
        }
    }

}
