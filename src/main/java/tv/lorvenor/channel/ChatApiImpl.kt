/*
 * Implements the channel chat API. Text messages go to ChannelManager.sendTextChat only when the
 * located service reports a BINDED connection; otherwise a disconnection toast is shown and
 * nothing is sent. Every other method builds a chat-system, user-system or gift event and posts it
 * on EventBus, mostly from a localized format string read through BasicConfig's application. Seat
 * and song notices pass the nickname through truncateNickName first, while enter and leave notices
 * use it whole. No state is kept between calls.
 */
package tv.lorvenor.channel

import tv.athena.annotations.TypeMarker
import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.core.event.bus.EventBus
import tv.athena.service.api.ConnectStatus
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.main.R
import tv.lorvenor.main.kpi.IChannelChatApi
import tv.lorvenor.main.service.ILorvenorService
import tv.lorvenor.main.service.UserInfo
import tv.lorvenor.roomchat.api.roomchatevent.ActionChatMessageEvent
import tv.lorvenor.roomchat.api.roomchatevent.ChatSystemMessageEvent
import tv.lorvenor.roomchat.api.roomchatevent.GiftEvent
import tv.lorvenor.roomchat.api.roomchatevent.UserSystemMessageEvent
import tv.lorvenor.roomchat.truncate.TextTruncator

@TypeMarker
class ChatApiImpl: IChannelChatApi {

    /**
     * Private text to toUser. It makes the same connection check as the one-argument overload, but
     * passes toUser and "1" where that overload passes an empty recipient and "2".
     */
    override fun sendMessage(message: String, toUser: String) {
        if (!isConnected()) {
            ToastUtils.show(R.string.network_disconnected)
            return
        }

        ChannelManager.sendTextChat(AccountManager.getUserId(),message,toUser,"1")
    }

    override fun sendCommonSystem(msgType: Int, message: String) {
        // msgType is passed as resIconType, and the text is posted as given, with no formatting.
        val msg = ChatSystemMessageEvent(resIconType = msgType, systemMessage = message)
        EventBus.post(msg)
    }

    override fun userLeaveRoom(userInfo: UserInfo) {
        // The leave text is built inline as a literal rather than from a string resource, and the
        // nickname is not truncated.
        val msg = UserSystemMessageEvent(userInfo, "${userInfo.nickName} left.")
        EventBus.post(msg)
    }

    override fun userEnterRoom(userInfo: UserInfo) {
        // The enter-room format receives the full nickname as its only argument.
        val format = BasicConfig.getInstance().application.getString(R.string.screen_sb_enter_room)
        val msg = UserSystemMessageEvent(userInfo, String.format(format, userInfo.nickName))
        EventBus.post(msg)
    }

    override fun sendActionMessage(message: ActionChatMessageEvent) {
        EventBus.post(message)
    }

    override fun userOnMic(userInfo: UserInfo) {
        // The truncated nickname is the only format argument for the on-seat text, and the same
        // holds for the two leave-seat methods below.
        val newNicName = truncateNickName(userInfo.nickName)
        val text = String.format(BasicConfig.getInstance().application.getString(R.string.screen_on_seat2), newNicName)
        EventBus.post(UserSystemMessageEvent(userInfo, text))
    }

    override fun userLeaveMic(userInfo: UserInfo) {
        val newNicName = truncateNickName(userInfo.nickName)
        val text =  String.format(BasicConfig.getInstance().application.getString(R.string.screen_leave_seat2), newNicName)
        EventBus.post(UserSystemMessageEvent(userInfo, text))
    }

    override fun userLeaveMicByOwner(userInfo: UserInfo) {
        val newNicName = truncateNickName(userInfo.nickName)
        val text = String.format(BasicConfig.getInstance().application.getString(R.string.screen_remove_seat2), newNicName)
        EventBus.post(UserSystemMessageEvent(userInfo, text))
    }

    override fun userOrderSong(userInfo: UserInfo, songName: String) {
        val newNicName = truncateNickName(userInfo.nickName)
        // Song notices pass two arguments in order, the truncated nickname and then the song name,
        // and post a ChatSystemMessageEvent with 1 as its first argument, as the other three song
        // methods also do.
        val text = String.format(BasicConfig.getInstance().application.getString(R.string.screen_choose_song), newNicName, songName)
        EventBus.post(ChatSystemMessageEvent(1, text))
    }

    override fun userCutSong(userInfo: UserInfo, songName: String) {
        val newNicName = truncateNickName(userInfo.nickName)
        val text =
            String.format(
                BasicConfig.getInstance().application.getString(R.string.screen_switch_song),
                newNicName,
                songName
            )
        EventBus.post(ChatSystemMessageEvent(1, text))
    }

    override fun userDeleteSong(userInfo: UserInfo, songName: String) {
        val newNicName = truncateNickName(userInfo.nickName)
        val text =
            String.format(
                BasicConfig.getInstance().application.getString(R.string.screen_delect_song),
                newNicName,
                songName
            )
        EventBus.post(ChatSystemMessageEvent(1, text))
    }

    override fun userPutSongUp(userInfo: UserInfo, songName: String) {
        val newNicName = truncateNickName(userInfo.nickName)
        val text =
            String.format(
                BasicConfig.getInstance().application.getString(R.string.screen_topping_song),
                newNicName,
                songName
            )
        EventBus.post(ChatSystemMessageEvent(1, text))
    }

    override fun sendGift(giftType: Int, count: Int, fromUserInfo: UserInfo, toUserInfo: UserInfo) {
        // Gift values are fixed; giftType and count are not used
        val msg = GiftEvent(
            giftId = 1,
            count = 1,
            senderUserInfo = fromUserInfo,
            receiverUserInfo = toUserInfo,
            propsUrl = "",
            propsName = ""
        )
        EventBus.post(msg)
    }
    /**
     * Public message with an empty recipient and type "2". When disconnected, the toast is shown
     * and the message is dropped, not queued.
     */
    override fun sendMessage(message: String) {
        if (!isConnected()) {
            ToastUtils.show(R.string.network_disconnected)
            return
        }

        ChannelManager.sendTextChat(AccountManager.getUserId(),message,"","2")
    }

    /**
     * Seat and song notices pass nicknames through TextTruncator.truncate with 13, while the join and leave
     * notices keep the full name.
     */
    private fun truncateNickName(nickName: String) : String {
        return TextTruncator.truncate(nickName, 13)
    }
    /**
     * 网络是否连接
     */
    private fun isConnected() :Boolean {
        // The locator may return no service; the ?. call then yields null, which never equals
        // BINDED, so a missing service counts as not connected.
        val service= ServiceLocator.get(ILorvenorService::class.java)?.connectStatus

        // Only BINDED returns true, and every other status returns false.
        return service == ConnectStatus.BINDED
    }
}
