package tv.lorvenor.ktv

import tv.athena.klog.api.KLog

/**
 * Save-failure callback that only logs the possibly null error.
 */
object SaveRecordErrorHandler : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        KLog.d("KtvRoomManager", "Save Error $error")
    }
}
