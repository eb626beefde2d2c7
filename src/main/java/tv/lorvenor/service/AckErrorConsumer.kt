package tv.lorvenor.service

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

internal object AckErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        // Failures are only logged, and the ack is never retried.
        onAckError(it)
    }

    fun onAckError(it: Throwable) {
        KLog.e(TAG, "Ack Error? " + it)
    }

}
