/*
 * Connects the message dispatcher to SingStateFragment: messages declares the two event types it
 * wants, and handlerMessage checks each message object's type and forwards SecondLongEvent to the
 * unfollow handler and LongPairEvent to the follow handler.
 */
package tv.lorvenor.melody.ui

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import tv.lorvenor.roomchat.api.roomchatevent.SecondLongEvent
import tv.lorvenor.roomchat.api.roomchatevent.LongPairEvent
import java.util.ArrayList

class `SingStateFragment$$SlyBinder` internal constructor(private val target: SingStateFragment, private val messageDispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {
    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        return arrayListOf<MessageDispatcher.MessageSpec>().apply {
            add(MessageDispatcher.MessageSpec(SecondLongEvent::class.java, true, false, 0))
            add(MessageDispatcher.MessageSpec(LongPairEvent::class.java, true, false, 0))
        }
    }

    /**
     * Objects of any other type fall through both checks and are ignored.
     */
    override fun handlerMessage(message: Message) {
        if (message.obj is SecondLongEvent) {
            target.onKrUnfollowSingerSuccess(message.obj as SecondLongEvent)
        }
        if (message.obj is LongPairEvent) {
            target.onKrFollowSingerSuccess(message.obj as LongPairEvent)
        }
    }
}
