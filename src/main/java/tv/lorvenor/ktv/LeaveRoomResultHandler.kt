/*
 * Rx success consumer for the leave-room call that only logs. Code 0 counts as success; any other
 * code is logged at debug level with the server message.
 */
package tv.lorvenor.ktv

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse

object LeaveRoomResultHandler : Consumer<ApiResponse<Any>> {
    override fun accept(response: ApiResponse<Any>) {
        onLeaveRoomResult(response)
    }

    fun onLeaveRoomResult(response: ApiResponse<Any>) {
        if (response.code != 0) {
            KLog.d("KtvRoomManager", "leaveKtvRoom error:code${response.code} message:${response.message}")
        } else {
            KLog.i("KtvRoomManager", "leaveKtvRoom Success")
        }
    }

}
