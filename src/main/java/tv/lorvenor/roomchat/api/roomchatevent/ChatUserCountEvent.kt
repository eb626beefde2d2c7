package tv.lorvenor.roomchat.api.roomchatevent

import android.support.annotation.Keep

/**
 * 频道人数变化事件
 */
@Keep
class ChatUserCountEvent(
        var topSid: Long,
        var userCount: Long
) : RoomchatEvent
