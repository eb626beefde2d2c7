/*
 * Logs a failed leave-room request, with the error's message and cause, as an RxJava error
 * Consumer.
 */
package tv.lorvenor.homeui.home

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

object LeaveMelodyRoomError : Consumer<Throwable> {

    override fun accept(t: Throwable) = onLeaveRoomError(t)

    private fun onLeaveRoomError(error: Throwable) {
        KLog.error("LorvenorHomeActivity", "leaveMelodyRoom exception message:${error.message},cause:${error.cause}", error)
    }

}
