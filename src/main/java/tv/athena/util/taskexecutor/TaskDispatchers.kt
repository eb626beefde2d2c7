/*
 * Exposes Dispatchers.Main under two field names that hold the same context.
 */
package tv.athena.util.taskexecutor

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

object TaskDispatchers {
    @JvmField
    val MAIN: CoroutineContext = Dispatchers.Main

    @JvmField
    val main: CoroutineContext = MAIN
}
