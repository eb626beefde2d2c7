/*
 * Logs the server's response to a successful message acknowledgement at warning level, paired with
 * AckErrorConsumer as the subscribers in ackMessage.
 */
package tv.lorvenor.service

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse

internal object AckSuccessConsumer : Consumer<ApiResponse<Any>> {
    override fun accept(response: ApiResponse<Any>) {
        onAckSuccess(response)
    }

    fun onAckSuccess(response: ApiResponse<Any>) {
        KLog.w(TAG, "Ack Msg Success?? " + response)
    }
}
