/*
 * Builds the RTC engine and fans its callbacks out to any number of listeners. createEngine gives
 * the engine a fresh dispatcher, and each dispatcher forwards every event, in registration order,
 * to the shared handler list that addHandler and removeHandler maintain. The list lives in the
 * object rather than in the dispatcher, so handlers registered before or after the engine is
 * created still receive later events.
 */
package tv.lorvenor.ktv.yylive

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList
import com.yy.yylivesdk4cloud.YYLiveRtcEngine
import com.yy.yylivesdk4cloud.YYLiveRtcEventHandler
import tv.athena.auth.api.AccountManager
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.kpi.envsetting.EnvSetting

object YYLiveRtcWrapper {

    /**
     * This is a copy-on-write list, so each forEach walks a snapshot. A handler that adds or
     * removes handlers while it is being called does not disturb the current dispatch, and
     * registering from another thread needs no lock.
     */
    private val handlers = CopyOnWriteArrayList<YYLiveRtcEventHandler>()

    /**
     * Picks the app id by environment: the test environment uses one fixed id and every other
     * environment uses the other. The id is passed to the engine as its decimal string.
     */
    fun createEngine(): YYLiveRtcEngine {
        val appId = if (EnvSetting.isTestEnv()) {
            1418227255L
        } else {
            1338665815L
        }
        KLog.d("YYLiveRtcWrapper", "create appId $appId, getUid = ${AccountManager.getUserId()}")
        // The engine gets the application object cast to Context, not the context of any screen.
        val application = BasicConfig.getInstance()
                .application as Context
        // Every call builds a new engine with its own dispatcher. All such dispatchers share the
        // same handler list, so the handlers see events from each engine created.
        return YYLiveRtcEngine.create(
            application,
            "$appId",
            0
            , YYLiveRtcEventDispatcher()
        )
    }

    /**
     * addIfAbsent keeps each handler in the list at most once, so registering the same instance
     * twice still delivers each event to it once.
     */
    fun addHandler(handler: YYLiveRtcEventHandler) {
        handlers.addIfAbsent(handler)
    }

    /**
     * Removing a handler that was never added leaves the list unchanged.
     */
    fun removeHandler(handler: YYLiveRtcEventHandler) {
        if (handlers.contains(handler)) {
            handlers.remove(handler)
        }
    }

    // Forwards every engine callback to all registered handlers
    private class YYLiveRtcEventDispatcher : YYLiveRtcEventHandler {
        override fun onAudioCapturePcmData(data: ByteArray?, dataSize: Int, sampleRate: Int, channel: Int) {
            handlers.forEach {
                it.onAudioCapturePcmData(data, dataSize, sampleRate, channel)
            }
        }

        override fun onSendAppMsgDataFailedStatus(status: Int) {
            handlers.forEach {
                it.onSendAppMsgDataFailedStatus(status)
            }
        }

        override fun onRecvUserAppMsgData(data: ByteArray?, uid: String?) {
            handlers.forEach {
                it.onRecvUserAppMsgData(data, uid)
            }
        }

        override fun onAudioPlaySpectrumData(data: ByteArray?) {
            handlers.forEach {
                it.onAudioPlaySpectrumData(data)
            }
        }

        override fun onAudioPlayData(data: ByteArray?, cpt: Long, pts: Long, uid: String?, duration: Long) {
            handlers.forEach {
                it.onAudioPlayData(data, cpt, pts, uid, duration)
            }
        }

        override fun onSdkAuthResult(result: Int) {
            KLog.i("YYLiveRtcWrapper", "onSdkAuthResult = $result")
            handlers.forEach {
                it.onSdkAuthResult(result)
            }
        }

        override fun onCaptureVolumeIndication(volume: Int, time: Int) {
            KLog.i("YYLiveRtcWrapper", "onCaptureVolumeIndication volume = $volume, time = $time")
            handlers.forEach {
                it.onCaptureVolumeIndication(volume, time)
            }
        }

        override fun onAudioVolumeIndication(speakers: Array<out YYLiveRtcEventHandler.AudioVolumeInfo>?, totalVolume: Int) {
            // A null speakers array is logged as size 0 but is still forwarded as null to the
            // handlers.
            KLog.i("YYLiveRtcWrapper", "onAudioVolumeIndication, size = ${speakers?.size ?: 0}")

            handlers.forEach {
                it.onAudioVolumeIndication(speakers, totalVolume)
            }
        }

        override fun onConnectionLost() {
            KLog.i("YYLiveRtcWrapper", "onConnectionLost")
            handlers.forEach {
                it.onConnectionLost()
            }
        }

        override fun onAudioRouteChanged(routing: Int) {
            KLog.i("YYLiveRtcWrapper", "onAudioRouteChanged")
            handlers.forEach {
                it.onAudioRouteChanged(routing)
            }
        }

        override fun onAudioQuality(uid: String?, quality: Int, delay: Short, lost: Short) {
            handlers.forEach {
                it.onAudioQuality(uid, quality, delay, lost)
            }
        }

        override fun onJoinChannelSuccess(channel: String?, uid: String?, elapsed: Int) {
            KLog.i("YYLiveRtcWrapper", "onJoinChannelSuccess $channel, $uid, $elapsed")
            handlers.forEach {
                it.onJoinChannelSuccess(channel, uid, elapsed)
            }
        }

        override fun onLeaveChannel(stats: YYLiveRtcEventHandler.RtcStats?) {
            KLog.i("YYLiveRtcWrapper", "onLeaveChannel")
            handlers.forEach {
                it.onLeaveChannel(stats)
            }
        }

        override fun onBizAuthResult(success: Boolean, result: Int) {
            KLog.i("YYLiveRtcWrapper", "onBizAuthResult ${success}, $result")
            handlers.forEach {
                it.onBizAuthResult(success, result)
            }
        }

        override fun onError(error: Int) {
            KLog.i("YYLiveRtcWrapper", "onError $error")
            handlers.forEach {
                it.onError(error)
            }
        }

        override fun onConnectionInterrupted() {
            KLog.d("YYLiveRtcWrapper", "onConnectionInterrupted")
            handlers.forEach {
                it.onConnectionInterrupted()
            }
        }
    }

}
