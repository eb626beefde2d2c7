/*
 * An RxJava error Consumer for an open-mic request. It prints the stack trace, then logs the
 * message, the cause and the throwable at error level under SeatRequestViewModel.TAG, and rethrows
 * nothing.
 */
package tv.lorvenor.ktv.viewmodel

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

internal object OpenMicErrorConsumer : Consumer<Throwable> {

  override fun accept(throwable: Throwable) = handleOpenMicError(throwable)

  private fun handleOpenMicError(throwable: Throwable) {
    throwable.printStackTrace()
    KLog.error(SeatRequestViewModel.TAG, "KtvRoom openMic exception message:${throwable.message},cause:${throwable.cause}", throwable)
  }
}
