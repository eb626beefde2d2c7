/*
 * Logs a failed request for the current user's room info, with message and cause, as an RxJava
 * error Consumer.
 */
package tv.lorvenor.homeui.home

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

object RoomInfoError : Consumer<Throwable> {
    override fun accept(t: Throwable) = onRoomInfoError(t)

    private fun onRoomInfoError(error: Throwable) {
        KLog.error("LorvenorHomeActivity", "getMyCurrentRoomInfo exception message:${error.message},cause:${error.cause}", error)
    }
}
