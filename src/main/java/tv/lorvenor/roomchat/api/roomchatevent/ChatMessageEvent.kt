/*
 * Mutable holder for one chat message, with its fromId, topSid, sid, a millisecond value and
 * Long-keyed extra properties.
 */
package tv.lorvenor.roomchat.api.roomchatevent

import android.support.annotation.Keep

import java.util.HashMap

@Keep
/**
 * 消息事件
 */
class ChatMessageEvent(
        var millisecond: Long,
        var fromId: Long,
        var topSid: Long,
        var sid: Long,
        var extprops: HashMap<Long, String>,
        var message: String
) : RoomchatEvent
