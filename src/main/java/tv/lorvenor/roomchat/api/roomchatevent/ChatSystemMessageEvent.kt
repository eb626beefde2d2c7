package tv.lorvenor.roomchat.api.roomchatevent

import android.support.annotation.Keep

/**
 * 聊天室系统通知事件
 */
@Keep
class ChatSystemMessageEvent(
        var resIconType: Int,
        var systemMessage: String?
) : RoomchatEvent
