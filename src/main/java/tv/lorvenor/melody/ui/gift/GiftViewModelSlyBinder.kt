/*
 * Connects GiftViewModel to MessageDispatcher by registering for SendGiftEvent and passing each
 * message whose obj is a SendGiftEvent to mrSendGift. Null messages and other payloads are
 * ignored.
 */
package tv.lorvenor.melody.ui.gift

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import tv.lorvenor.melody.protocol.SendGiftEvent

class `GiftViewModel$$SlyBinder` internal constructor(private val target: GiftViewModel,
    private val messageDispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {

    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        return arrayListOf(MessageDispatcher.MessageSpec(SendGiftEvent::class.java,true,false,0))
    }

    override fun handlerMessage(message: Message?) {
        (message?.obj as? SendGiftEvent)?.let{
            target.mrSendGift(it)
        }
    }

}
