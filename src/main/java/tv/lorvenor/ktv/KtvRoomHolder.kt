/*
 * Holds one process-wide current KtvRoomState that callers set, read and clear.
 */
package tv.lorvenor.ktv

object KtvRoomHolder {

    private var currentRoom: KtvRoomState? = null

    fun setRoom(room: KtvRoomState) {
        currentRoom = room
    }

    fun clearRoom(room: KtvRoomState) {
        // The equality check stops a clear call for an old room from wiping a newer room that was
        // set later.
        if (currentRoom == room) {
            currentRoom = null
        }
    }

    fun getRoom(): KtvRoomState? {
        return currentRoom
    }


}
