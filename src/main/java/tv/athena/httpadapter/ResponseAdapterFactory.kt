/*
 * Picks a RequestAdapter from a declared return type. Completable and Deferred<Foo> always go
 * through the blocking execute path. Observable, Flowable, Single and Maybe must carry a type
 * argument, and they use asyncMode to choose between enqueueing and executing. They emit the
 * parsed body unless the argument is IResponse<Foo>. Any other raw type returns null, meaning this
 * factory declines it.
 */
package tv.athena.httpadapter

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.async
import tv.athena.http.api.IRequest
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IResponse
import tv.athena.http.api.RequestAdapter
import tv.athena.util.TypeUtils

class ResponseAdapterFactory(private var asyncMode: Boolean) : RequestAdapter.Factory() {

    companion object {
        /**
         * Uses async mode, so the Observable family built by this instance enqueues its requests.
         */
        fun create(): ResponseAdapterFactory {
            return ResponseAdapterFactory(true)
        }
    }

    override fun create(returnType: Type, annotations: Array<Annotation>, retrofit: IHttpService): RequestAdapter<*, *>? {
        val rawType = TypeUtils.getRawType(returnType)
        if (rawType == Completable::class.java) {
            // A Completable executes the request, unwraps the body and drops it, so only
            // completion or an error reaches the caller.
            return ObservableAdapter<Void>(
                Void::class.java,
                false,
                true,
                isFlowable = false,
                isSingle = false,
                isMaybe = false,
                isCompletable = true
            )
        }

        // A raw Deferred without a type argument skips this branch. Because it is not one of the
        // four types checked below, it ends up returning null.
        if (rawType == Deferred::class.java && returnType is ParameterizedType) {
            // Deferred<Foo>: the body of a blocking call, run on the background pool.
            val single = ObservableAdapter<Any>(TypeUtils.getParameterUpperBound(0, returnType), false, true,
                isFlowable = false, isSingle = true, isMaybe = false, isCompletable = false)
            return object : RequestAdapter<Any, Deferred<Any>> {
                // blockingGet waits for the Single to emit and rethrows its error, which then
                // surfaces when the Deferred is awaited.
                override fun adapt(request: IRequest<Any>) = async { @Suppress("UNCHECKED_CAST") (single.adapt(request) as Single<Any>).blockingGet() }
            }
        }
        val isFlowable = rawType == Flowable::class.java
        val isSingle = rawType == Single::class.java
        val isMaybe = rawType == Maybe::class.java
        // For example, a List<Foo> return type returns null here.
        if (rawType != Observable::class.java && !isFlowable && !isSingle && !isMaybe) {
            return null
        }
        // A raw Single, for example, throws "Single return type must be parameterized as
        // Single<Foo> or Single<? extends Foo>".
        val observableType = if (returnType is ParameterizedType) {
            TypeUtils.getParameterUpperBound(0, returnType)
        } else {
            var name = if (isFlowable) {
                "Flowable"
            } else if (isSingle) {
                "Single"
            } else {
                if (isMaybe) "Maybe" else "Observable"
            }
            throw IllegalStateException(name + " return type must be parameterized as " + name + "<Foo> or " + name + "<? extends Foo>")
        }
        val isBody: Boolean
        var responseType: Type

        val innerRawType = TypeUtils.getRawType(observableType)
        // For example, Single<IResponse<User>> gives responseType User with isBody false and emits
        // the whole response. Single<User> gives responseType User with isBody true and emits the
        // parsed User.
        if (innerRawType == IResponse::class.java) {
            if (observableType is ParameterizedType) {
                responseType = TypeUtils.getParameterUpperBound(0, observableType)
                isBody = false
            } else {
                throw IllegalStateException("Response must be parameterized as Response<Foo> or Response<? extends Foo>")
            }
        } else {
            responseType = observableType
            isBody = true
        }
        return ObservableAdapter<Any>(responseType, asyncMode, isBody, isFlowable, isSingle, isMaybe, false)
    }


}
