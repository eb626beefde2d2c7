/*
 * Declares a second empty singleton object, which also holds no members or state.
 */
package tv.lorvenor.roomchat.api

object RoomchatApiSingletonAlt {
}
