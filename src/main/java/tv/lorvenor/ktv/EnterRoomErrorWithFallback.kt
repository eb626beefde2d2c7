/*
 * Error consumer for entering a room that logs the throwable and fails the Single, like
 * EnterRoomErrorHandler. It then also switches the KTV background off through
 * IKtvBackgroundService.
 */
package tv.lorvenor.ktv

import io.reactivex.SingleEmitter
import io.reactivex.functions.Consumer
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.lorvenor.main.kpi.IKtvBackgroundService

class EnterRoomErrorWithFallback(val observer: SingleEmitter<Boolean>) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        onEnterRoomError(throwable)
    }

    fun onEnterRoomError(throwable: Throwable) {
        KLog.e("KtvRoomManager", "enterKtvRoom exception message:${throwable.message},cause:${throwable.cause}", throwable)
        observer.onError(throwable)
        // This runs after onError, so the Single is already failed before the background is reset;
        // when the service lookup returns null, only this step is skipped.
        ServiceLocator.getService<IKtvBackgroundService>(IKtvBackgroundService::class.java)?.setKtvBackground(isKtvBackground = false)
    }

}
