/*
 * Holds two Longs, but callers can read only second, since first is private.
 */
package tv.lorvenor.roomchat.api.roomchatevent

class SecondLongEvent(private val first: Long, val second: Long) : RoomchatEvent
