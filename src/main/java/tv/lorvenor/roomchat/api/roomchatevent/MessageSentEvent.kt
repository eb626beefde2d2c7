package tv.lorvenor.roomchat.api.roomchatevent

/**
 * The user sent a chat message: the room chat list scrolls to its bottom.
 */
class MessageSentEvent : RoomchatEvent
