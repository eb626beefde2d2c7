/*
 * One Handler on the main looper, created once and shared.
 */
package tv.athena.util.permissions.helper.handler

import android.os.Handler
import android.os.Looper

object MainHandlerHolder {
    @JvmStatic
    val mainHandler = Handler(Looper.getMainLooper())
}
