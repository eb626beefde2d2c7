/*
 * Starts a suspending lambda, with or without a receiver, by invoking it directly with the
 * completion continuation instead of first creating a coroutine object. A thrown exception goes to
 * resumeWithException, and any returned value other than COROUTINE_SUSPENDED is passed to resume.
 */
package kotlinx.coroutines.experimental.builders

import kotlin.coroutines.experimental.Continuation
import kotlin.coroutines.experimental.intrinsics.COROUTINE_SUSPENDED

internal fun <T> (suspend () -> T).startSafely(completion: Continuation<T>) {
    val startSafely: Any?
    try {
        // runs the body directly in the caller's frame
        @Suppress("UNCHECKED_CAST")
        startSafely = (this as Function1<Continuation<T>, Any?>).invoke(completion)
    } catch (e: Throwable) {
        completion.resumeWithException(e)
        return
    }
    // When the body suspends, it resumes completion later on its own, so resuming here as well
    // would complete it twice.
    if (startSafely !== COROUTINE_SUSPENDED)
        @Suppress("UNCHECKED_CAST")
        completion.resume(startSafely as T)
}

internal fun <R, T> (suspend R.() -> T).startSafely(receiver: R, completion: Continuation<T>) {
    val startSafely: Any?
    try {
        @Suppress("UNCHECKED_CAST")
        startSafely = (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, completion)
    } catch (e: Throwable) {
        completion.resumeWithException(e)
        return
    }
    if (startSafely !== COROUTINE_SUSPENDED)
        @Suppress("UNCHECKED_CAST")
        completion.resume(startSafely as T)
}
