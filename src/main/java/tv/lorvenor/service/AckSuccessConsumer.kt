package tv.lorvenor.service

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse

internal object AckSuccessConsumer : Consumer<ApiResponse<Any>> {
    override fun accept(it: ApiResponse<Any>) {
        // Only logs. A successful ack triggers no further action.
        onAckSuccess(it)
    }

    fun onAckSuccess(it: ApiResponse<Any>) {
        KLog.w(TAG, "Ack Msg Success?? " + it)
    }
}
