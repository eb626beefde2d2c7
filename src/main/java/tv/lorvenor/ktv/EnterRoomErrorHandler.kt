/*
 * Rx error consumer for entering a room. It logs the throwable with its message and cause, then
 * fails the waiting Single through its emitter.
 */
package tv.lorvenor.ktv

import io.reactivex.SingleEmitter
import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

class EnterRoomErrorHandler(val observer: SingleEmitter<Boolean>) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        onEnterRoomError(throwable)
    }

    fun onEnterRoomError(throwable: Throwable) {
        KLog.e("KtvRoomManager", "enterKtvRoom exception message:${throwable.message}, cause:${throwable.cause}", throwable)
        observer.onError(throwable)
    }

}
