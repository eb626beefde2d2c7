/*
 * Logs a failed follow-relationship lookup at debug level, including the throwable's text.
 */
package tv.lorvenor.melody.ui

import tv.athena.klog.api.KLog

internal object FollowErrorLogger {

    fun logFollowError(it: Throwable) {
        KLog.debug("SingStateFragment", "followState error: $it")
    }

}
