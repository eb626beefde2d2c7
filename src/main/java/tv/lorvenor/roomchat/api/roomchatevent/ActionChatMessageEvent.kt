package tv.lorvenor.roomchat.api.roomchatevent

import android.support.annotation.Keep

import tv.athena.core.c.c

/**
 * iconUrl and actionEnable have defaults. actionMessage accepts any RoomchatEvent, since
 * RoomchatEvent extends c.
 */
@Keep
class ActionChatMessageEvent(
        var iconUrl: String = "",
        var iconResId: Int,
        var message: String,
        var actionText: String,
        var actionMessage: c,
        var actionEnable: Boolean = true
) : RoomchatEvent {
}
