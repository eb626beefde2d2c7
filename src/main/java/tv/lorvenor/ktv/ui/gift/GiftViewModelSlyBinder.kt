/*
 * Links GiftViewModel to MessageDispatcher. messages declares one spec, for SendGiftEvent.
 * handlerMessage forwards any Message whose obj is a SendGiftEvent to krSendGift and ignores other
 * payloads.
 */
package tv.lorvenor.ktv.ui.gift

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import tv.lorvenor.main.service.SendGiftEvent

class `GiftViewModel$$SlyBinder` internal constructor(private val target: GiftViewModel, private val messageDispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {
    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        val messages = ArrayList<MessageDispatcher.MessageSpec>()
        messages.add(MessageDispatcher.MessageSpec(SendGiftEvent::class.java, true, false, 0L))
        return messages
    }

    override fun handlerMessage(message: Message) {
        if (message.obj is SendGiftEvent) {
            target.krSendGift(message.obj as SendGiftEvent)
        }
    }
}
