/*
 * Stand-in for kotlinx.coroutines.experimental.android (gone from every served release): the main
 * thread dispatcher, handing on to kotlinx.coroutines 1.x.
 */
package kotlinx.coroutines.experimental.android

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

val UI: CoroutineDispatcher = Dispatchers.Main
