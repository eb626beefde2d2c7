/*
 * Rx error consumer for the room-info query. It only logs the throwable with its message, cause
 * and stack trace, and rethrows nothing.
 */
package tv.lorvenor.ktv

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

object QueryRoomInfoErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        onQueryRoomInfoError(t)
    }

    fun onQueryRoomInfoError(throwable: Throwable) {
        KLog.e("KtvRoomManager", "queryKtvRoomInfo exception message:${throwable.message},cause:${throwable.cause}", throwable)
    }

}
