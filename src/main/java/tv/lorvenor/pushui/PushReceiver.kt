/*
 * Receives callbacks from the push SDK by extending YYPushMsgReceiver. Data messages and
 * notification clicks are decoded from bytes into strings and forwarded to
 * PushHelper.pushCallback. Token, bind, tag and notification-arrived callbacks are only logged, so
 * they trigger nothing else here.
 */
package tv.lorvenor.pushui

import android.content.Context
import com.yy.pushsvc.receiver.YYPushMsgReceiver
import java.nio.charset.Charset
import tv.athena.klog.api.KLog

class PushReceiver : YYPushMsgReceiver() {
    private val logTag = "PushReceiver"

    override fun onTokenReceived(type: String, token: ByteArray, isThirdPartyToken: Boolean, ctx: Context) {
        KLog.i(logTag, "onTokenReceived type:$type token:$token isThirdPartyToken:$isThirdPartyToken ctx:$ctx")
    }


    /**
     * 收到数据消息
     */
    override fun onPushMessageReceived(msgId: Long, msgBody: ByteArray, channelType: String, ctx: Context) {
        KLog.i(logTag, "onPushMessageReceived msgId$msgId msg:${String(msgBody, Charset.forName("UTF-8"))} channelType:$channelType ctx:$ctx")
        // A data message, not the SDK's own onNotificationArrived, is what drives the listener's
        // onNotificationArrived, which lets the app build the notification itself. When
        // pushCallback is null, the message is only logged.
        PushHelper.pushCallback?.onNotificationArrived(msgId, String(msgBody), channelType)
    }

    override fun onAppUnbindRes(resCode: Int, account: String, ctx: Context) {
        KLog.i(logTag, "onAppUnbindRes resCode$resCode account:$account ctx:$ctx")
    }

    override fun onAppBindRes(resCode: Int, account: String, ctx: Context) {
        KLog.i(logTag, "onAppBindRes resCode$resCode account$account ctx:$ctx")
    }

    override fun onSetTagRes(resCode: Int, ctx: Context) {
        KLog.i(logTag, "onSetTagRes resCode:$resCode ctx:$ctx")
    }

    override fun onDelTagRes(resCode: Int, ctx: Context) {
        KLog.i(logTag, "onDelTagRes resCode:$resCode ctx:$ctx")

    }

    override fun onNotificationArrived(msgId: Long, payload: ByteArray, channelType: String, ctx: Context) {
        KLog.i(logTag, "onNotificationArrived msgID:$msgId payload:$payload channelType:$channelType ctx:$ctx")
    }

    override fun onNotificationClicked(msgId: Long, payload: ByteArray, channelType: String, ctx: Context) {
        KLog.i(logTag, "onNotificationClicked msgID:$msgId payload:$payload channelType:$channelType ctx:$ctx")
        // Forwards the clicked payload so the listener can open its link. When pushCallback is
        // null, the click is only logged.
        PushHelper.pushCallback?.onNotificationClicked(msgId, String(payload), channelType)
    }
}
