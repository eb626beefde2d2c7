/*
 * Schedules hago ad chat messages for one room at a time. On entryRoom, ad slots 6 and 7 each get
 * a coroutine on the UI dispatcher if the ad service returns info for that slot. The coroutine
 * waits 1 or 3 minutes, posts a HagoAdChatEvent on the EventBus, then gives the background service
 * a runnable that posts the same event again. leaveRoom cancels both waits and clears the jobs,
 * and it must run before the next entryRoom can schedule anything.
 */
package tv.lorvenor.roomchat

import com.tv.lorvenor.hago.api.IHagoAdService
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.core.event.bus.EventBus
import tv.athena.klog.api.KLog
import tv.lorvenor.main.kpi.IKtvBackgroundService
import tv.lorvenor.roomchat.api.roomchatevent.HagoAdChatEvent
import java.util.concurrent.TimeUnit

//房间内hago ad 发送策略管理类
class HagoAdRoomChatManager {

    private var lastRoomId = 0L

    /**
     * A null job means nothing is scheduled for that slot. A finished job stays non-null until
     * leaveRoom, so repeated entryRoom calls start at most one timer per slot.
     */
    private var ad6Job: Job? = null
    private var ad7Job: Job? = null

    companion object {

        private var TAG = "HagoAdRoomChat"

        fun hasHagoAd() :Boolean{
            // If no ad service is registered, there is no ad.
            val hagoAdService = ServiceLocator.get(IHagoAdService::class.java) ?: return false
            val has6 = hagoAdService.needShowHagoAd(6)
            val has7 = hagoAdService.needShowHagoAd(7)
            return has6 || has7
        }

    }

    init {
        KLog.d(TAG , "init")
    }

    fun entryRoom(roomId: Long) {
        KLog.d(TAG ,  "entryRoom roomId: $roomId, lastRoomId: $lastRoomId")
        //获取要展示的hago广告信息
        ServiceLocator.get(IHagoAdService::class.java)?.getShowHagoAdInfo(6)?.let {
            if (ad6Job==null){
                ad6Job = launch(UI) {
                    delay(1, TimeUnit.MINUTES)
                    EventBus.post(HagoAdChatEvent(it))
                    val curServicer = ServiceLocator.get(IKtvBackgroundService::class.java)
                    curServicer?.addMessagePendingRunnable(Runnable {
                        EventBus.post(HagoAdChatEvent(it))
                    })
                }
            }
        }
        ServiceLocator.get(IHagoAdService::class.java)?.getShowHagoAdInfo(7)?.let {
            if (ad7Job==null){
                ad7Job = launch(UI) {
                    delay(3, TimeUnit.MINUTES)
                    EventBus.post(HagoAdChatEvent(it))
                    val curServicer = ServiceLocator.get(IKtvBackgroundService::class.java)
                    curServicer?.addMessagePendingRunnable(Runnable {
                        EventBus.post(HagoAdChatEvent(it))
                    })
                }
            }
        }

    }

    fun leaveRoom(roomId: Long) {
        KLog.d(TAG , "leaveRoom roomId: $roomId, lastRoomId: $lastRoomId")
        lastRoomId = 0
        ad6Job?.cancel()
        ad6Job = null
        ad7Job?.cancel()
        ad7Job = null
    }
}
