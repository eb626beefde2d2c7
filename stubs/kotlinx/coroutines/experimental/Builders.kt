/*
 * Stand-in for the experimental coroutines library (kotlinx.coroutines.experimental, gone from
 * every served release): only the members the code calls, handing on to kotlinx.coroutines 1.x.
 */
package kotlinx.coroutines.experimental

import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

typealias Job = kotlinx.coroutines.Job

typealias Deferred<T> = kotlinx.coroutines.Deferred<T>

typealias CoroutineScope = kotlinx.coroutines.CoroutineScope

/** The shared background pool. */
val CommonPool: CoroutineDispatcher = Dispatchers.Default

fun launch(context: CoroutineContext = CommonPool, block: suspend CoroutineScope.() -> Unit): Job =
    GlobalScope.launch(context, block = block)

fun <T> async(context: CoroutineContext = CommonPool, block: suspend CoroutineScope.() -> T): Deferred<T> =
    GlobalScope.async(context, block = block)

suspend fun delay(time: Long, unit: TimeUnit = TimeUnit.MILLISECONDS) = kotlinx.coroutines.delay(unit.toMillis(time))
