/*
 * Turns room chat events into list rows for the chat view. processRoomchatEvent converts each
 * supported event into a bean, appends it to pendingQueue and drains the queue at once on the
 * caller's thread. drainQueue first fills each bean's display text by its type. It then wraps the
 * bean in the matching row data and passes it to the MsgProcessedListener given at construction.
 * Follow prompts are the only beans that can be dropped instead of delivered.
 */
package tv.lorvenor.roomchat

import android.content.res.Resources
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import java.util.concurrent.ConcurrentLinkedQueue
import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.lorvenor.main.bean.FollowAndGiftStatus
import tv.lorvenor.main.kpi.IKtvRoomService
import tv.lorvenor.roomchat.api.props.ExtPropKeys
import tv.lorvenor.roomchat.api.roomchatevent.ActionChatMessageEvent
import tv.lorvenor.roomchat.api.roomchatevent.ChatMessageEvent
import tv.lorvenor.roomchat.api.roomchatevent.ChatSystemMessageEvent
import tv.lorvenor.roomchat.api.roomchatevent.EntranceChannelWaterEvent
import tv.lorvenor.roomchat.api.roomchatevent.GiftEvent
import tv.lorvenor.roomchat.api.roomchatevent.HagoAdChatEvent
import tv.lorvenor.roomchat.api.roomchatevent.RoomchatEvent
import tv.lorvenor.roomchat.api.roomchatevent.SingMoreThanOneMinuteEvent
import tv.lorvenor.roomchat.api.roomchatevent.UserSystemMessageEvent
import tv.lorvenor.roomchat.bean.ActionMessageInfo
import tv.lorvenor.roomchat.bean.AdLocationBean
import tv.lorvenor.roomchat.bean.ChatApplyMessageInfo
import tv.lorvenor.roomchat.bean.AdBeanMarker as ChatBean
import tv.lorvenor.roomchat.bean.ChatEntranceWaterInfo
import tv.lorvenor.roomchat.bean.ChatGiftInfo
import tv.lorvenor.roomchat.bean.ChatMessageInfo
import tv.lorvenor.roomchat.bean.ChatSystemCommonInfo
import tv.lorvenor.roomchat.bean.IChatInfo
import tv.lorvenor.roomchat.bean.UserChatInfo
import tv.lorvenor.roomchat.bean.UserSystemMessageInfo
import tv.lorvenor.roomchat.recyclerviewbase.BaseAdapterData
import tv.lorvenor.roomchat.roomchatholder.ActionMsgData
import tv.lorvenor.roomchat.roomchatholder.AvatarMsgData
import tv.lorvenor.roomchat.roomchatholder.FollowMsgData
import tv.lorvenor.roomchat.roomchatholder.GiftMsgData
import tv.lorvenor.roomchat.roomchatholder.HagoAdData
import tv.lorvenor.roomchat.roomchatholder.SimpleMsgData
import tv.lorvenor.roomchat.roomchatholder.SystemMsgData

/**
 * 消息处理器
 */
class MsgProcessor(private val onMsgProcessed: MsgProcessedListener) {
    /**
     * Holds converted beans between conversion and dispatch. A ConcurrentLinkedQueue lets adds and
     * polls run without an external lock.
     */
    private var pendingQueue: ConcurrentLinkedQueue<ChatBean> = ConcurrentLinkedQueue()
    private val resources: Resources = AppContext.getContext().resources
    private val logTag: String = "MsgProcessor"

    /**
     * Receives each row built by drainQueue, one call per delivered bean, in the order the beans
     * were queued.
     */
    interface MsgProcessedListener {
        fun onMsgProcessed(msgData: BaseAdapterData)
    }

    /**
     * Converts, queues and drains in one call, so the listener has already received the resulting
     * row when this returns, unless the row is a suppressed follow prompt.
     */
    fun processRoomchatEvent(roomchatEvent: RoomchatEvent) {
        KLog.info(logTag,"processRoomchatEvent roomchatEvent:$roomchatEvent")
        // An event of a type not listed here adds nothing, but the drain below still runs and
        // delivers any beans left from earlier calls.
        when (roomchatEvent) {
            is ChatMessageEvent -> {
                pendingQueue.add(roomchatEvent.toChatMessageInfo())
            }
            is ChatSystemMessageEvent -> {
                pendingQueue.add(roomchatEvent.toSystemCommonInfo())
            }
            is EntranceChannelWaterEvent -> {
                pendingQueue.add(roomchatEvent.toEntranceWaterInfo())
            }
            is GiftEvent -> {
                // Gift events are handed whole to the ChatGiftInfo constructor instead of being
                // copied field by field.
                pendingQueue.add(ChatGiftInfo(roomchatEvent))
            }
            is UserSystemMessageEvent -> {
                pendingQueue.add(roomchatEvent.toUserSystemInfo())
            }
            is SingMoreThanOneMinuteEvent -> {
                pendingQueue.add(roomchatEvent.toSingFollowInfo())
            }
            is ActionChatMessageEvent -> {
                pendingQueue.add(roomchatEvent.toActionMessageInfo())
            }
            is HagoAdChatEvent -> {
                // Only the event's config is kept, and drainQueue later passes that same config to
                // HagoAdData.
                pendingQueue.add(AdLocationBean(roomchatEvent.config))
            }
        }
        drainQueue()
    }

    /**
     * Copies the fields one to one, except that the event's actionEnable is stored as
     * buttonEnable.
     */
    private fun ActionChatMessageEvent.toActionMessageInfo(): ActionMessageInfo {
        val actionMessageInfo = ActionMessageInfo()
        actionMessageInfo.actionMessage = actionMessage
        actionMessageInfo.message = message
        actionMessageInfo.iconResId = iconResId
        actionMessageInfo.actionText = actionText
        actionMessageInfo.iconUrl = iconUrl
        actionMessageInfo.buttonEnable = actionEnable
        return actionMessageInfo
    }

    /**
     * Builds the follow prompt for the current singer. If singingUserInfo is null, the bean keeps
     * its defaults and no status lookup is made.
     */
    private fun SingMoreThanOneMinuteEvent.toSingFollowInfo(): UserChatInfo {
        val userChatInfo = UserChatInfo()

        if (singingUserInfo != null) {
            userChatInfo.userInfo = singingUserInfo
            // The status is looked up by the singer uid reported by IKtvRoomService, not by
            // singingUserInfo. If the service is not found, curSingerUid is null.
            val curSingerUid: Long? = ServiceLocator.getService(IKtvRoomService::class.java)?.getCurSingerUid()
            KLog.info(logTag,"curSingerUid is $curSingerUid, followAndGiftStatuses is ${followAndGiftStatuses[curSingerUid]}")

            val mtvRelationStatus: Int? = followAndGiftStatuses[curSingerUid]?.followStatus

            // Status 1 or 3 sets buttonEnable to true, and drainQueue then delivers no prompt. Any
            // other value, or null when no status entry exists, sets false. For example, status 2
            // gives false, so a FollowMsgData row is shown.
            if (mtvRelationStatus == 1 || mtvRelationStatus == 3) {
                userChatInfo.buttonEnable = true
            } else {
                userChatInfo.buttonEnable = false
            }
        }

        return userChatInfo
    }

    /**
     * An empty or null systemMessage leaves both fields at their defaults, but the bean is still
     * queued and delivered as SystemMsgData.
     */
    private fun ChatSystemMessageEvent.toSystemCommonInfo(): ChatSystemCommonInfo {
        val systemCommonInfo = ChatSystemCommonInfo()
        if (!TextUtils.isEmpty(systemMessage)) {
            systemCommonInfo.systemMessage = systemMessage
            systemCommonInfo.resIconType = resIconType
        }
        return systemCommonInfo
    }

    private fun ChatMessageEvent.toChatMessageInfo(): ChatMessageInfo {
        val chatMessageInfo = ChatMessageInfo()
        // Without extprops, nickName, headerUrl and toUserName keep the bean's defaults. The
        // message, time and ids are copied in either case.
        if (extprops != null) {
            chatMessageInfo.nickName = extprops[ExtPropKeys.getNickNameKey()]
            chatMessageInfo.headerUrl = extprops[ExtPropKeys.getHeadUrlKey()]
            chatMessageInfo.toUserName = extprops[ExtPropKeys.getToUserKey()]
        }
        chatMessageInfo.message = message
        chatMessageInfo.millisecond = millisecond
        chatMessageInfo.uid = fromId
        chatMessageInfo.sid = sid
        chatMessageInfo.topSid = topSid
        return chatMessageInfo
    }

    private fun EntranceChannelWaterEvent.toEntranceWaterInfo(): ChatEntranceWaterInfo {
        val chatEntranceWaterInfo = ChatEntranceWaterInfo()
        chatEntranceWaterInfo.channelTitle = channelTitle
        chatEntranceWaterInfo.nikeName = entranceUserName
        chatEntranceWaterInfo.count = entranceCount
        chatEntranceWaterInfo.streamerNickName = streamerNickName
        return chatEntranceWaterInfo
    }

    private fun UserSystemMessageEvent.toUserSystemInfo(): UserSystemMessageInfo {
        val userSystemMessageInfo = UserSystemMessageInfo()
        userSystemMessageInfo.userInfo = this.userInfo
        userSystemMessageInfo.message = systemMessage
        return userSystemMessageInfo
    }

    // 逐个取出待处理消息，填充显示内容后包装成列表数据回调出去
    private fun drainQueue() {
        // Loops until the queue reports empty, so beans left by earlier calls are also delivered,
        // oldest first.
        while (pendingQueue.size > 0) {
            val msgData = pendingQueue.poll()

            // Recorded before the fill step and used below to choose AvatarMsgData.
            val isChatMessage = msgData is ChatMessageInfo
            // First pass sets the display text. The branches are tried in order, and at most one
            // runs for each bean.
            when {
                msgData is ChatMessageInfo -> {
                    fillChatContent(msgData)
                }
                msgData is ChatSystemCommonInfo -> {
                    fillSystemContent(msgData)
                }
                msgData is ChatEntranceWaterInfo -> {
                    fillEntranceContent(msgData)
                }
                msgData is ChatGiftInfo -> {
                    handleGiftInfo(msgData)
                }
                msgData is ChatApplyMessageInfo -> {
                    applyNickNameSpan(msgData)
                }
                msgData is UserSystemMessageInfo -> {
                    fillUserSystemContent(msgData)
                }
                msgData is UserChatInfo -> {
                    handleSingFollowInfo(msgData)
                }
            }
            // Second pass chooses the row type. ChatSystemCommonInfo and UserSystemMessageInfo
            // both become SystemMsgData.
            if (msgData is ChatSystemCommonInfo) {
                onMsgProcessed.onMsgProcessed(SystemMsgData(msgData))
            } else if (isChatMessage) {
                onMsgProcessed.onMsgProcessed(AvatarMsgData(msgData as IChatInfo))
            } else if (msgData is ChatEntranceWaterInfo) {
                onMsgProcessed.onMsgProcessed(SimpleMsgData(msgData))
            } else if (msgData is ChatGiftInfo) {
                onMsgProcessed.onMsgProcessed(GiftMsgData(msgData))
            } else if (msgData is UserSystemMessageInfo) {
                onMsgProcessed.onMsgProcessed(SystemMsgData(msgData))
            } else if (msgData is ActionMessageInfo) {
                onMsgProcessed.onMsgProcessed(ActionMsgData(msgData))
            } else if (msgData is UserChatInfo) {
                KLog.info(logTag, "The follow status of thw sing is " + msgData.buttonEnable)
                // A follow prompt is delivered only when buttonEnable is false and the singer is
                // not the logged-in user. Otherwise the bean is dropped. For example, status 3, or
                // the user singing, produces no row.
                if (msgData.buttonEnable == false && msgData.userInfo.uid != AccountManager.getUserId()) {
                    onMsgProcessed.onMsgProcessed(FollowMsgData(msgData))
                }
            } else if (msgData is AdLocationBean) {
                onMsgProcessed.onMsgProcessed(HagoAdData(msgData.config))
            }
        }
    }

    private fun handleGiftInfo(msgData: ChatGiftInfo) {

    }


    private fun fillEntranceContent(chatEntranceInfo: ChatEntranceWaterInfo) {
        chatEntranceInfo.contentStr = chatEntranceInfo.message
    }

    private fun fillSystemContent(chatSystemCommonInfo: ChatSystemCommonInfo) {
        chatSystemCommonInfo.contentStr = chatSystemCommonInfo.systemMessage
    }

    /**
     * Chat text is used as plain contentStr, with no span, unlike applyNickNameSpan.
     */
    private fun fillChatContent(chatMessageInfo: ChatMessageInfo) {
        chatMessageInfo.contentStr = chatMessageInfo.message
    }

    private fun applyNickNameSpan(userChatInfo: ChatApplyMessageInfo) {
        // Colours the first nickName.length characters, which assumes the message starts with the
        // nickname. For example, message "ab: hi" with nickName "ab" colours indices 0 to 2. With
        // SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge does not take the colour.
        val contentSpan = SpannableString(userChatInfo.message)
        contentSpan.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF4A00")),
            0,
            userChatInfo.nickName.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        userChatInfo.contentSpan = contentSpan
    }

    private fun fillUserSystemContent(userSystemMessageInfo: UserSystemMessageInfo) {
        userSystemMessageInfo.contentStr = userSystemMessageInfo.message
    }

    private fun handleSingFollowInfo(userChatInfo: UserChatInfo) {

    }

}
