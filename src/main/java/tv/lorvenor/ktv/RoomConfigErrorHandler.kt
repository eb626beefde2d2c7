/*
 * Rx error consumer for the room-config request. It logs the throwable as a warning and changes no
 * config.
 */
package tv.lorvenor.ktv

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

object RoomConfigErrorHandler : @kotlin.jvm.JvmSuppressWildcards Consumer<Throwable> {
    override fun accept(t: Throwable) {
        onRoomConfigError(t)
    }

    fun onRoomConfigError(throwable: Throwable) {
        KLog.w("KtvRoomManager", "requestRoomConfig $throwable")
    }

}
