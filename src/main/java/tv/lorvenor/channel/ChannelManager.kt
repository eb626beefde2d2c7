/*
 * Wraps one SessionApi instance from the signal channel library to join and leave a channel, send
 * text chat, and turn incoming channel broadcasts into EventBus events. initSdk must run first:
 * joining, leaving, sending and listener registration do nothing while sdk is null. A successful
 * join stores the joined top sid in shared state. Outgoing messages are sent to that sid, incoming
 * chat is filtered against it, and a successful leave resets it to 0. Sent and received chat is
 * posted as ChatMessageEvent and also queued on the KTV background service when it is available.
 * Send outcomes are reported to HiidoReporter for whichever room holder currently holds a room.
 */
package tv.lorvenor.channel

import android.content.Context
import android.util.Log
import normeria.yy.com.library.ChannelApi
import normeria.yy.com.library.JoinListener
import normeria.yy.com.library.LogSink
import normeria.yy.com.library.ProgressListener
import normeria.yy.com.library.SessionApi
import normeria.yy.com.library.SignalChannel
import normeria.yy.com.library.TimeListener
import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.core.event.bus.EventBus
import tv.athena.klog.api.KLog
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.kpi.envsetting.EnvSetting
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.main.R
import tv.lorvenor.main.kpi.IKtvBackgroundService
import tv.lorvenor.melody.RoomHolder
import tv.lorvenor.roomchat.api.props.ExtPropKeys
import tv.lorvenor.roomchat.api.roomchatevent.ChatMessageEvent
import tv.lorvenor.roomchat.api.roomchatevent.ChatUserCountEvent
import tv.lorvenor.roomchat.api.roomchatevent.KickOffEvent

object ChannelManager {

    /**
     * Set only by initSdk; every sdk call below is skipped while it is null.
     */
    private var sdk: SessionApi? = null
    /**
     * Top sid of the joined channel, written by JoinChannelCallback and reset to 0 by
     * LeaveChannelCallback; it starts at 0 before any join.
     */
    private var topSid: Long = 0
    private const val LIMIT = 16

    /**
     * Result codes compared in SendTextChatCallback.onSendResult; nothing shown reassigns them.
     */
    private var forbiddenCode = 74
    private var sensitiveForbidCode = 76
    fun getForbiddenCode(): Int {
        return forbiddenCode
    }

    fun getSensitiveForbidCode(): Int {
        return sensitiveForbidCode
    }

    fun initSdk(context: Context) {
        // The app id depends on the configured environment
        sdk = SignalChannel.getInstance(context, if (EnvSetting.isTestEnv()) 1418227255 else 1338665815)
        // Routes the library's own log output into KLog through SignalLogAdapter.
        sdk?.setLogSink(SignalLogAdapter())
    }

    fun joinChannel(
        sid: Long,
        subSid: Long,
        props: HashMap<Long, String>,
        runnable: Runnable?,
        callback: JoinChannelListener
    ) {
        if (sdk == null)
            return
        // Only a non-negative sid with a positive subSid reaches the library; any other pair
        // returns without calling back, so the listener hears neither success nor failure.
        if (sid >= 0 && subSid > 0)
            sdk!!.joinChannel(sid, subSid, props, JoinChannelCallback(sid, subSid, props, callback))
    }

    /**
     * Bridges the library's join result to the caller's JoinChannelListener and records which top
     * channel was joined.
     */
    class JoinChannelCallback(
        private val sid: Long,
        private val subSid: Long,
        private val props: HashMap<Long, String>,
        private val callback: JoinChannelListener
    ) : TimeListener {

        override fun onResult(code: Int, joinedSid: Long, uid: Long) {
            KLog.info(
                "ChannelSdkUtils",
                "joinChannel Success!! sdkErrCode = %d,uid = %d", code, uid
            )
            // Stores the sid reported by the library rather than the requested one, so later sends
            // and the incoming-chat filter use the channel actually joined.
            topSid = joinedSid
            callback.onJoinSuccess()
        }

        override fun onError(sdkErrCode: Int, srvErrCode: Int, ex: Exception) {
            KLog.info("ChannelSdkUtils", "joinChannel error! sdkErrCode = %d,srvErrCode = %d", sdkErrCode, srvErrCode)
            callback.onJoinFailure()
        }
    }

    fun leaveChannel(sid: Long, subSid: Long) {
        // Same sid and subSid bounds as joinChannel; outside them the call is dropped and topSid
        // stays set.
        if (sdk != null && sid >= 0 && subSid > 0) {
            sdk!!.leaveChannel(sid, subSid, LeaveChannelCallback())
        }
    }

    class LeaveChannelCallback : ProgressListener {
        override fun onLeaveResult(resCode: Int, sid: Long, uid: Long) {
            KLog.info(
                "ChannelSdkUtils",
                "leaveChannel success resCode = %d ,topSid = %d, uid = %d", resCode, sid, uid
            )
            // Reset happens on success only; after an error topSid still holds the old channel, so
            // its incoming chat is still accepted.
            topSid = 0
        }

        override fun onError(sdkErrCode: Int, srvErrCode: Int, ex: Exception) {
            KLog.info(
                "ChannelSdkUtils",
                "leaveChannel error sdkErrCode = %d ,srvErrCode = %d", sdkErrCode, srvErrCode
            )
        }

    }

    /**
     * Nothing is sent while logged out. Nickname, avatar URL and recipient travel as extended
     * properties keyed by ExtPropKeys, and the message goes to the current topSid.
     */
    fun sendTextChat(sid: Long, msg: String, toUser: String, source: String) {
        if (AccountManager.isLoggedIn()) {
            val prop = HashMap<Long, String>().apply {
                this[ExtPropKeys.getNickNameKey()] = AccountManager.getAccount().name
                this[ExtPropKeys.getHeadUrlKey()] = AccountManager.getAccount().headUrl.toString()
                this[ExtPropKeys.getToUserKey()] = toUser
            }
            sdk?.sendMessage(sid, topSid, msg, prop, SendTextChatCallback(prop, msg, source))
        }
    }

    /**
     * Keeps the property map and text so a successful send can be echoed locally, because
     * onTextChat drops messages coming from the current user.
     */
    class SendTextChatCallback(
        private val map: HashMap<Long, String>,
        private val message: String,
        private val source: String
    ) : JoinListener {

        override fun onSendResult(code: Int, time: Long, uid: Long) {
            KLog.info(
                "ChannelSdkUtils",
                "sendTextChat success resCode =" + code
            )
            // This branch only logs. With code 74, the check below does not match 76 and the code
            // is not 0, so the failure toast is shown and reportSendDetail(source, "74") runs.
            if (code == getForbiddenCode()) {
                KLog.info(
                    "ChannelSdkUtils",
                    "sorry you have being forbidden chat"
                )
            }
            // Returns early, so this code gets its own toast and is neither echoed nor reported.
            if(code == getSensitiveForbidCode()) {
                ToastUtils.show(R.string.screen_sensitive_forbid)
                return
            }
            // On success the message is queued with the background service, if one is registered,
            // and also posted at once. It is stamped with the local time, subSid 0 and the topSid
            // read when the callback runs.
            if (code == 0) {
                ServiceLocator.getService(IKtvBackgroundService::class.java)?.addMessagePendingRunnable(
                    Runnable {
                        EventBus.post(
                            ChatMessageEvent(
                                System.currentTimeMillis(),
                                AccountManager.getUserId(),
                                topSid,
                                0,
                                map,
                                message
                            )
                        )
                    })
                EventBus.post(
                    ChatMessageEvent(
                        System.currentTimeMillis(),
                        AccountManager.getUserId(),
                        topSid,
                        0,
                        map,
                        message
                    )
                )
                reportSendResult(source)
            } else {
                // Any other non-zero code is shown as a generic failure and reported with the code
                // as text.
                ToastUtils.show(R.string.screen_send_fail)
                reportSendDetail(source, "$code")
            }
        }

        /**
         * Only sdkErrCode goes into the report; srvErrCode reaches just the log.
         */
        override fun onError(sdkErrCode: Int, srvErrCode: Int, ex: Exception?) {
            ToastUtils.show(R.string.screen_send_fail)
            reportSendDetail(source, "$sdkErrCode")
            KLog.info(
                "ChannelSdkUtils",
                "sendMessage onCallFail ex sdkErrCode:" + sdkErrCode + ",srvErrCode:" + srvErrCode
            )
        }
    }

    /**
     * Reports to each room holder that currently has a room, so zero, one or two events go out;
     * the success flag is "1" in key5 for the KTV room and in key6 for the other room.
     */
    private fun reportSendResult(source: String) {
        if (KtvRoomHolder.getRoom() != null) {
            HiidoReporter.reportEvent(
                    "7016", "0096",
                    mapOf("key1" to "${KtvRoomHolder.getRoom()?.getRoomUid()}",
                            "key2" to "${KtvRoomHolder.getRoom()?.getRoomTypeCode2()}",
                            "key3" to source,
                    "key4" to "0",
                    "key5" to "1"))
        }
        if(RoomHolder.getRoom() != null) {
            HiidoReporter.reportEvent(
                    "7023", "0151",
                    mapOf("key1" to "${RoomHolder.getRoom()?.status}",
                            "key2" to "${RoomHolder.getRoom()?.roomType}",
                            "key3" to "${RoomHolder.getRoom()?.roomId}",
                    "key4" to source,
                    "key6" to "1"))
        }
    }

    /**
     * Failure counterpart of reportSendResult. It uses the same event ids, sets the flag to "0"
     * and adds the code text as key6 or key7.
     */
    private fun reportSendDetail(source: String, ext: String) {
        if (KtvRoomHolder.getRoom() != null) {
            HiidoReporter.reportEvent(
                    "7016", "0096",
                    mapOf("key1" to "${KtvRoomHolder.getRoom()?.getRoomUid()}",
                            "key2" to "${KtvRoomHolder.getRoom()?.getRoomTypeCode2()}",
                    "key3" to source,
                    "key4" to "0",
                    "key5" to "0",
                    "key6" to ext))
        }

        if (RoomHolder.getRoom() != null) {
            HiidoReporter.reportEvent(
                    "7023", "0151",
                    mapOf("key1" to "${RoomHolder.getRoom()?.status}",
                            "key2" to "${RoomHolder.getRoom()?.roomType}",
                            "key3" to "${RoomHolder.getRoom()?.roomId}",
                    "key4" to source,
                    "key6" to "0",
                    "key7" to ext))
        }
    }

    /**
     * Receives channel broadcasts once addEventListener registers it; every handler here returns 0
     * to the library.
     */
    private val eventListener = object : ChannelApi {
        override fun onTextChat(
            millisecond: Long,
            fromUid: Long,
            topSid: Long,
            subSid: Long,
            message: String,
            properties: HashMap<Long, String>
        ): Int {
            KLog.info(
                "ChannelSdkUtils",
                "onReceiveTextChatBroad message:" + message + " ," +
                        "millisecond:" + millisecond + ", fromUid:" + fromUid + ", topSid:" + topSid
            )
            // Own messages are already posted locally when sending
            if (AccountManager.isLoggedIn() && fromUid == AccountManager.getUserId()) {
                return 0
            }
            // Chat for any other top channel is logged and dropped. For example, after a leave
            // resets topSid to 0, a broadcast for the old channel's non-zero sid is discarded.
            if (topSid != ChannelManager.topSid) {
                KLog.info(
                    "ChannelSdkUtils",
                    "onReceiveTextChatBroad topSid:" + topSid + ",mSid:" + ChannelManager.topSid + " are not the same"
                )
                return 0
            }
            // As on the send path, the message is queued as a ChatMessageRunnable and also posted
            // immediately.
            ServiceLocator.getService(IKtvBackgroundService::class.java)?.addMessagePendingRunnable(
                ChatMessageRunnable(
                millisecond,
                fromUid,
                topSid,
                subSid,
                properties,
                message
            )
        )
            EventBus.post(
                ChatMessageEvent(
                    millisecond,
                    fromUid,
                    topSid,
                    subSid,
                    properties,
                    message
                )
            )

            return 0
        }

        override fun onKickOff(topSid: Long, subSid: Long, uids: ArrayList<Long>, duration: Long, reason: String, type: Int): Int {
            Log.d("ChannelSdkUtils", "receive = kickOffUserBroad")
            // Forwards only topSid, the uid list and the duration; subSid, reason and type are not
            // passed on.
            EventBus.post(KickOffEvent(topSid, uids, duration))
            return 0
        }

        override fun onDisableChannelText(topSid: Long, subSid: Long, uid: Long): Int {
            return 0
        }

        override fun updateInfo(topSid: Long, subSid: Long, uid: Long, properties: HashMap<Long, String>): Int {
            return 0
        }

        override fun onChannelUserCount(topSid: Long, totalCount: Long): Int {
            KLog.debug("ChannelSdkUtils", "totalCount = %d, topSid = %d", totalCount, topSid)
            // Posted for any top sid, without a check against the joined topSid.
            EventBus.post(ChatUserCountEvent(topSid, totalCount))
            return 0
        }

        override fun onDisableUserText(topSid: Long, subSid: Long, disable: Boolean, uids: ArrayList<Long>): Int {
            KLog.debug(
                "ChannelSdkUtils",
                "onReceiveDisableUserTextBroad topSid = %d, disable =" + disable, topSid
            )
            return 0
        }

    }

    fun addEventListener() {
        // Registers eventListener through setChannelCallback; before initSdk this does nothing.
        sdk?.setChannelCallback(eventListener)
    }

    fun removeEventListener() {
        sdk?.setChannelCallback(null)
    }

    /**
     * Drops the channel callback; the session stays so that leaveChannel can still run.
     */
    fun release() {
        removeEventListener()
    }

    @Volatile
    private var inChannel = false

    fun setInChannel(inChannel: Boolean) {
        ChannelManager.inChannel = inChannel
    }

    fun isInChannel(): Boolean {
        return inChannel
    }

    /**
     * Outcome of joinChannel; neither method is called when a null sdk or the sid check skips the
     * join.
     */
    interface JoinChannelListener {
        fun onJoinSuccess()
        fun onJoinFailure()
    }

    /**
     * Adapts the library's LogSink to KLog, catching any exception thrown while logging.
     */
    class SignalLogAdapter : LogSink {
        override fun onInfo(tag: String, msg: String) {
            try {
                KLog.info(tag, msg)
            } catch (e: Exception) {
                KLog.info("ChannelSdkUtils", "INormeRiaLog info error!")
            }
        }

        override fun onDebug(tag: String, msg: String) {
            try {
                // Debug output goes to KLog.error under a fixed tag, so the library's tag is not
                // kept.
                KLog.error("ChannelSdkUtils", msg, null)
            } catch (e: Exception) {
                KLog.info("ChannelSdkUtils", "INormeRiaLog info error!")
            }
        }
    }


}
