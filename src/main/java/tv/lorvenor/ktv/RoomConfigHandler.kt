/*
 * Applies a loaded room config. On code 0 with data, it pushes criticalMsgTypes to
 * ILorvenorService and sets the AudioModel heartbeat from the server interval. Any other response
 * is only logged, and earlier settings stay as they were.
 */
package tv.lorvenor.ktv

import io.reactivex.functions.Consumer
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse
import tv.lorvenor.ktv.data.KtvRoomConfig
import tv.lorvenor.ktv.yylive.AudioModel
import tv.lorvenor.main.service.ILorvenorService

object RoomConfigHandler : @kotlin.jvm.JvmSuppressWildcards Consumer<ApiResponse<KtvRoomConfig>> {
    override fun accept(t: ApiResponse<KtvRoomConfig>) {
        onRoomConfigLoaded(t)
    }

    fun onRoomConfigLoaded(response: ApiResponse<KtvRoomConfig>) {
        KLog.d("KtvRoomManager", "requestRoomConfig $response")
        if (response.code == 0 && response.data != null) {
            // A null criticalMsgTypes leaves the ILorvenorService config untouched.
            if (response.data?.criticalMsgTypes != null) {
                // The !! relies on the null check on the same property just above.
                ServiceLocator.getService<ILorvenorService>(ILorvenorService::class.java)?.setKtvRoomConfig(config = response.data!!.criticalMsgTypes)
            }
            response.data?.let {
                // The interval is raised to at least 2 and then multiplied by 1000. For example, 0
                // or 1 becomes 2 and yields 2000, while 5 yields 5000.
                var heartbeatInterval = it.heartbeatInterval
                KLog.d("KtvRoomManager", "requestRoomConfig heartbeatInterval $heartbeatInterval")
                if (heartbeatInterval < 2) {
                    heartbeatInterval = 2
                }
                AudioModel.heartBeatFrequency = heartbeatInterval * 1000L
            }
        } else {
            KLog.w("KtvRoomManager", "requestRoomConfig Failed $response")
        }
    }

}
