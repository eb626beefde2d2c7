package tv.lorvenor.roomchat.api.roomchatevent

import android.support.annotation.Keep

import tv.athena.core.event.Event

/**
 * iconUrl and actionEnable have defaults. actionMessage accepts any RoomchatEvent, since
 * RoomchatEvent extends Event.
 */
@Keep
class ActionChatMessageEvent(
        var iconUrl: String = "",
        var iconResId: Int,
        var message: String,
        var actionText: String,
        var actionMessage: Event,
        var actionEnable: Boolean = true
) : RoomchatEvent {
}
