/*
 * An RxJava error Consumer for a close-mic request. It prints the stack trace, then logs the
 * message, the cause and the throwable at error level under SeatRequestViewModel.TAG, and rethrows
 * nothing.
 */
package tv.lorvenor.ktv.viewmodel

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

internal object CloseMicErrorConsumer : Consumer<Throwable> {

  override fun accept(throwable: Throwable) = handleCloseMicError(throwable)

  private fun handleCloseMicError(throwable: Throwable) {
    throwable.printStackTrace()
    KLog.error(SeatRequestViewModel.TAG, "KtvRoom closeMic exception message:${throwable.message},cause:${throwable.cause}", throwable)
  }

}
