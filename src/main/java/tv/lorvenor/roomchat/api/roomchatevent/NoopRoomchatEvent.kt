/*
 * Declares a RoomchatEvent with no fields, so its type is its whole payload.
 */
package tv.lorvenor.roomchat.api.roomchatevent

class NoopRoomchatEvent : RoomchatEvent
