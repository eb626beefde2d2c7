/*
 * Routes bus messages to MelodyRoomManager: it declares the two event types the manager listens
 * for and passes each delivered message to the matching handler method on the target.
 */
package tv.lorvenor.melody

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import tv.athena.service.api.message.ConnectStatusEvent
import tv.lorvenor.roomchat.api.roomchatevent.RoomChatItemClickEvent

class `MelodyRoomManager$$SlyBinder`(private val target: MelodyRoomManager, private val messageDispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {

    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        return ArrayList<MessageDispatcher.MessageSpec>().apply {
            add(MessageDispatcher.MessageSpec(ConnectStatusEvent::class.java, true, false, 0L))
            add(MessageDispatcher.MessageSpec(RoomChatItemClickEvent::class.java, true, false, 0L))
        }
    }

    /**
     * Each check stands alone, so a message object reaches every handler whose type it matches,
     * and a message of any other type is ignored.
     */
    override fun handlerMessage(msg: Message) {
        val message = msg.obj
        if (message is ConnectStatusEvent) {
            target.onSvcStateEvent(message)
        }
        if (message is RoomChatItemClickEvent) {
            target.onRoomChatItemClick(message)
        }
    }
}
