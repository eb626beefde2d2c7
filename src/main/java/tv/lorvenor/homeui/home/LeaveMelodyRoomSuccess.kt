/*
 * Logs the response code of a leave-room request as an RxJava success Consumer; the rest of the
 * response is not examined.
 */
package tv.lorvenor.homeui.home

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse

object LeaveMelodyRoomSuccess : Consumer<ApiResponse<Any>> {

    override fun accept(t: ApiResponse<Any>) = onLeaveRoomResult(t)

    private fun onLeaveRoomResult(result: ApiResponse<Any>) {
        KLog.info("LorvenorHomeActivity", "leaveMelodyRoom result:${result.code}")
    }
}
