/*
 * Gives every YYLiveRtcEventHandler callback an empty body. A listener can subclass it, override
 * only the events it needs, and register with YYLiveRtcWrapper.addHandler to receive dispatched
 * events.
 */
package tv.lorvenor.ktv.yylive

import com.yy.yylivesdk4cloud.YYLiveRtcEventHandler

/**
 * The class is open and holds no state, so each subclass instance is a separate listener. Any
 * callback it does not override is simply ignored, including those that carry the nullable arrays
 * and strings these signatures allow.
 */
open class YYLiveRtcEventAdapter : YYLiveRtcEventHandler {
    override fun onAudioCapturePcmData(data: ByteArray?, dataSize: Int, sampleRate: Int, channel: Int) {

    }

    override fun onSendAppMsgDataFailedStatus(status: Int) {

    }

    override fun onRecvUserAppMsgData(data: ByteArray?, uid: String?) {

    }

    override fun onAudioPlaySpectrumData(data: ByteArray?) {

    }

    override fun onAudioPlayData(data: ByteArray?, cpt: Long, pts: Long, uid: String?, duration: Long) {

    }

    override fun onSdkAuthResult(result: Int) {

    }

    override fun onCaptureVolumeIndication(volume: Int, time: Int) {

    }

    override fun onAudioVolumeIndication(speakers: Array<out YYLiveRtcEventHandler.AudioVolumeInfo>?, totalVolume: Int) {

    }

    override fun onConnectionLost() {

    }

    override fun onAudioRouteChanged(routing: Int) {

    }

    override fun onAudioQuality(uid: String?, quality: Int, delay: Short, lost: Short) {

    }

    override fun onJoinChannelSuccess(channel: String?, uid: String?, elapsed: Int) {

    }

    override fun onLeaveChannel(stats: YYLiveRtcEventHandler.RtcStats?) {

    }

    override fun onBizAuthResult(success: Boolean, result: Int) {

    }

    override fun onError(error: Int) {

    }

    override fun onConnectionInterrupted() {

    }
}
