package tv.lorvenor.roomchat.api.roomchatevent

import android.support.annotation.Keep

import java.util.ArrayList

/**
 * 聊天权限事件
 */
@Keep
class ChatPermissionEvent(
        var topSid: Long,
        var admin: Long,
        var allow: Boolean,
        var uids: ArrayList<Long>
) : RoomchatEvent
