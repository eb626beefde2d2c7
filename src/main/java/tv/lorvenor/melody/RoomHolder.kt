/*
 * Keeps a single current room for the process; clearRoom empties the slot only while it still
 * holds that same room.
 */
package tv.lorvenor.melody

object RoomHolder {

    private var room: MelodyRoomService? = null

    fun getRoom(): MelodyRoomService? {
        return room
    }

    fun setRoom(room: MelodyRoomService) {
        this.room = room
    }

    fun clearRoom(room: MelodyRoomService) {
        if (this.room == room) {
            this.room = null
        }
    }
}
