/*
 * Receives room chat events from the EventBus and passes each one, unchanged, to a single
 * MsgProcessor whose listener the caller supplies. initMsgProcessor must be called first: it
 * creates the processor and only then registers the model. onCleared unregisters it, so the
 * subscription lasts from that call to the end of the ViewModel. Follow events are the one
 * exception to plain forwarding, because they are turned into a system message first.
 */
package tv.lorvenor.roomchat

import android.arch.lifecycle.ViewModel
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.core.event.bus.EventBus
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.main.service.FollowedEvent
import tv.lorvenor.roomchat.api.roomchatevent.ActionChatMessageEvent
import tv.lorvenor.roomchat.api.roomchatevent.ChatMessageEvent
import tv.lorvenor.roomchat.api.roomchatevent.ChatSystemMessageEvent
import tv.lorvenor.roomchat.api.roomchatevent.EntranceChannelWaterEvent
import tv.lorvenor.roomchat.api.roomchatevent.GiftEvent
import tv.lorvenor.roomchat.api.roomchatevent.HagoAdChatEvent
import tv.lorvenor.roomchat.api.roomchatevent.SingMoreThanOneMinuteEvent
import tv.lorvenor.roomchat.api.roomchatevent.UserSystemMessageEvent

/**
 * @Description ktv所有的房间消息的事件处理类
 */

class RoomChatModel : ViewModel() {

    /**
     * Reading this before initMsgProcessor throws UninitializedPropertyAccessException, which is
     * why registration happens after the assignment.
     */
    lateinit var msgProcessor: MsgProcessor

    fun initMsgProcessor(onMsgProcessed: MsgProcessor.MsgProcessedListener) {
        msgProcessor = MsgProcessor(onMsgProcessed)
        EventBus.register(this)
    }

    @RuntimeMethodAnnotation
    fun onChatMessageEvent(event: ChatMessageEvent) {
        msgProcessor.processRoomchatEvent(event)
    }

    //システムメッセージ
    @RuntimeMethodAnnotation
    fun onChatSystemMessageEvent(event: ChatSystemMessageEvent) {
        msgProcessor.processRoomchatEvent(event)
    }

    //入房
    @RuntimeMethodAnnotation
    fun onEntranceChannelWaterEvent(event: EntranceChannelWaterEvent) {
        msgProcessor.processRoomchatEvent(event)
    }

    @RuntimeMethodAnnotation
    fun onActionMessage(event: ActionChatMessageEvent) {
        msgProcessor.processRoomchatEvent(event)
    }

    //プレゼント
    @RuntimeMethodAnnotation
    fun onGiftBroadcastInfoEvent(event: GiftEvent) {
        msgProcessor.processRoomchatEvent(event)
    }

    //hago ad
    @RuntimeMethodAnnotation
    fun onHagoAdChatEvent(event: HagoAdChatEvent) {
        msgProcessor.processRoomchatEvent(event)
    }

    @RuntimeMethodAnnotation
    fun onUserSystemMessageEvent(event: UserSystemMessageEvent) {
        msgProcessor.processRoomchatEvent(event)
    }

    /**
     * 歌1分以上後のイベント
     */
    @RuntimeMethodAnnotation
    fun onSingMoreThanOneMinute(event: SingMoreThanOneMinuteEvent) {
        KLog.d("RoomChatModel", "onSingMoreThanOneMinute event : ${event.singingUserInfo?.uid}")
        msgProcessor.processRoomchatEvent(event)
    }

     /**
     * KR Follow Event
     */
    @RuntimeMethodAnnotation
    fun onKrFollowEvent(event: FollowedEvent) {
        // The localized template is filled with the follower's nickname; if data, userInfo or
        // nickName is missing, null is passed to format.
        val sysMsg = BasicConfig.getInstance().getApplication().getString(R.string.screen_follow_record)
                .format(event.data?.userInfo?.nickName)
        // The built message takes the same processor path as a ChatSystemMessageEvent from the
        // bus, with type 2.
        msgProcessor.processRoomchatEvent(ChatSystemMessageEvent(2, sysMsg))
        KLog.d("RoomChatModel", "onKrFollowEvent event : $event")
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.unregister(this)
        KLog.d("RoomChatModel", "onCleared")
    }

}
