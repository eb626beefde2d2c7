/*
 * The asynchronous counterpart to executing in place. Subscribing enqueues the request, and one
 * object acts both as the request callback and as the observer's Disposable. On success it emits
 * the response and completes; on failure it emits the error. Once the request is canceled, every
 * later callback is dropped.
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
import tv.athena.http.api.callback.ICallback

internal class ResponseObservable<T : Any>(private val request: IRequest<T>) : Observable<IResponse<out T>>() {
    override fun subscribeActual(observer: Observer<in IResponse<out T>>) {
        val requestObserver = RequestObserver(request, observer)
        // onSubscribe runs before enqueue, so a dispose can cancel the request before any callback
        // fires.
        observer.onSubscribe(requestObserver)
        request.enqueue(requestObserver)
    }

    private class RequestObserver<T : Any>(
        private val request: IRequest<*>,
        private val observer: Observer<in IResponse<out T>>
    ) : Disposable, ICallback<T> {
        /**
         * done is set just before onComplete. An exception thrown from onComplete then goes to
         * RxJavaPlugins rather than to a second terminal event on the observer.
         */
        private var done = false

        override fun onSuccess(response: IResponse<out T>) {
            if (request.isCanceled()) {
                return
            }


            try {
                observer.onNext(response)
                if (!request.isCanceled()) {
                    done = true
                    observer.onComplete()
                }
            } catch (t: Throwable) {
                if (done) {
                    RxJavaPlugins.onError(t)
                } else if (!request.isCanceled()) {
                    try {
                        observer.onError(t)
                    } catch (inner: Throwable) {
                        Exceptions.throwIfFatal(inner)
                        RxJavaPlugins.onError(CompositeException(t, inner))
                    }
                }
            }
        }

        override fun onFailure(request: IRequest<T>, t: Throwable?) {
            // This check uses the request passed to the callback, which shadows the field of the
            // same name.
            if (request.isCanceled()) {
                return
            }

            try {
                observer.onError(t!!)
            } catch (inner: Throwable) {
                // Fatal errors are rethrown. Any other failure of the observer's onError is
                // combined with the original error and sent to the global handler.
                Exceptions.throwIfFatal(inner)
                RxJavaPlugins.onError(CompositeException(t, inner))
            }
        }

        override fun dispose() {
            request.cancel()
        }

        override fun isDisposed(): Boolean {
            return request.isCanceled()
        }
    }
}
