/*
 * Logs failed message-acknowledgement requests at error level, as the error consumer of the
 * subscription made in ackMessage.
 */
package tv.lorvenor.service

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

internal object AckErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        onAckError(error)
    }

    fun onAckError(error: Throwable) {
        KLog.e(TAG, "Ack Error? " + error)
    }

}
