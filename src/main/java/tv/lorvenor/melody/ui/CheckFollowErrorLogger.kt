/*
 * Logs a fixed error line under the fragment's tag when following fails.
 */
package tv.lorvenor.melody.ui

import tv.athena.klog.api.KLog

internal object CheckFollowErrorLogger {

    fun logCheckFollowError(it: Throwable) {
        KLog.error("SingStateFragment", "checkFollow fail.")
    }

}
