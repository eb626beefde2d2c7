/*
 * Declares an empty singleton object that holds no members and no state.
 */
package tv.lorvenor.roomchat.api

object RoomchatApiSingleton {
}
