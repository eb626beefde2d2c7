package kotlinx.coroutines.experimental.builders

import kotlin.coroutines.experimental.Continuation
import kotlin.coroutines.experimental.intrinsics.createCoroutineUnchecked
import kotlinx.coroutines.experimental.resumeCancellable

// creates the coroutine and resumes it with Unit through a cancellable resume
internal fun <T> (suspend  () -> T).start(completion: Continuation<T>) =
    createCoroutineUnchecked(completion).resumeCancellable(Unit)

/**
 * Same as above, but the receiver is bound to the coroutine body before it is resumed with Unit.
 */
internal fun <R, T> (suspend  R.() -> T).start(receiver: R, completion: Continuation<T>) =
    createCoroutineUnchecked(receiver, completion).resumeCancellable(Unit)
