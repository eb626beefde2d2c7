/*
 * Turns a stream of IResponse into a stream of parsed bodies. Each response is replaced by its
 * parseBody result, while subscription, errors and completion pass through unchanged.
 */
package tv.athena.httpadapter

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.Exceptions
import io.reactivex.plugins.RxJavaPlugins
import tv.athena.http.api.IResponse

internal class UnwrapObservable<T : Any>(
    private var upstream: Observable<IResponse<T>>
) : Observable<T>() {
    override fun subscribeActual(observer: Observer<in T>) {
        upstream.subscribe(UnwrapObserver(observer))
    }

    private class UnwrapObserver<R : Any>(private val observer: Observer<in R>) :
        Observer<IResponse<R>> {
        override fun onSubscribe(disposable: Disposable) {
            // The upstream Disposable is passed on as is. Disposing downstream therefore reaches
            // RequestDisposable or RequestObserver, and those cancel the request.
            observer.onSubscribe(disposable)
        }

        override fun onNext(response: IResponse<R>) {
            // A null body throws here. Both request observables call onNext inside a try, so the
            // exception comes back as onError.
            observer.onNext(response.parseBody()!!)
        }


        override fun onError(throwable: Throwable) {
            try {
                observer.onError(throwable)
            } catch (inner: Throwable) {
                // If the observer's onError throws, fatal errors are rethrown and all others are
                // combined and sent to RxJavaPlugins.
                Exceptions.throwIfFatal(inner)
                RxJavaPlugins.onError(CompositeException(throwable, inner))
            }
        }

        override fun onComplete() {
            observer.onComplete()
        }
    }
}
