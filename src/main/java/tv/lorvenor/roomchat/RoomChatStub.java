/*
 * Declares an empty final class with no members or behaviour.
 */
package tv.lorvenor.roomchat;

public final class RoomChatStub {
}
