/*
 * A RoomchatEvent with no fields, so receivers can tell it apart only by its type.
 */
package tv.lorvenor.roomchat.api.roomchatevent

class PlaceholderRoomchatEvent : RoomchatEvent
