/*
 * Rx error consumer for leaving a room. It only logs the throwable's message, cause and stack, and
 * passes the error nowhere else.
 */
package tv.lorvenor.ktv

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

object LeaveRoomErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        onLeaveRoomError(throwable)
    }

    fun onLeaveRoomError(throwable: Throwable) {
        KLog.e("KtvRoomManager", "leaveKtvRoom exception message:${throwable.message},cause:${throwable.cause}", throwable)
    }

}
