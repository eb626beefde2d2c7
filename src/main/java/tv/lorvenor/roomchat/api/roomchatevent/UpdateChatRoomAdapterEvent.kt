/*
 * Carries a single mutable targetUid as a RoomchatEvent, with no other data.
 */
package tv.lorvenor.roomchat.api.roomchatevent

import android.support.annotation.Keep

@Keep
class UpdateChatRoomAdapterEvent(var targetUid: Long) : RoomchatEvent
