/*
 * Turns a request into the RxJava type that a declared return type asks for. The base stream
 * either enqueues the request or executes it in place, depending on isAsync. It can then be
 * unwrapped to the parsed body and converted to Flowable, Single, Maybe or Completable. The flags
 * are checked in that order, so the first true flag decides the result.
 */
package tv.athena.httpadapter

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import java.lang.reflect.Type
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.RequestAdapter

internal class ObservableAdapter<R : Any>(
    private var responseType: Type,
    private var isAsync: Boolean,
    private var unwrapBody: Boolean,
    private var isFlowable: Boolean,
    private var isSingle: Boolean,
    private var isMaybe: Boolean,
    private var isCompletable: Boolean
) : RequestAdapter<R, Any> {

    override fun adapt(call: IRequest<R>): Any {
        var responseObservable: Observable<*> =
            if (isAsync) ResponseObservable(call) else RequestObservable(call)


        var observable: Observable<*> = responseObservable
        if (unwrapBody) {
            // This is an unchecked cast: the stream is assumed to emit IResponse<R>, which both
            // request observables do.
            observable = UnwrapObservable<R>(observable as Observable<IResponse<R>>)
        }
        if (isFlowable) {
            // LATEST keeps only the newest item for a slow consumer, which loses nothing here
            // because only one response is ever emitted.
            return observable.toFlowable(BackpressureStrategy.LATEST)
        }
        if (isSingle) {
            return observable.singleOrError()
        }
        if (isMaybe) {
            return observable.singleElement()
        }

        if (isCompletable) {
            return observable.ignoreElements()
        }
        return observable
    }
}
