/*
 * Carries the uid of a clicked chat item and whether the click was a long press.
 */
package tv.lorvenor.roomchat.api.roomchatevent

import android.support.annotation.Keep

@Keep
class RoomChatItemClickEvent(var isLongPress: Boolean, var uid: Long) : RoomchatEvent
