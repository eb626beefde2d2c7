package tv.lorvenor.roomchat.api.roomchatevent

/**
 * first is private with no getter, so only second is readable from outside.
 */
class SecondLongEvent(private val first: Long, private val second: Long) : RoomchatEvent {
    fun getSecond(): Long {
        return second
    }
}
