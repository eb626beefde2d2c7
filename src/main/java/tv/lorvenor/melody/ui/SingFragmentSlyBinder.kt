/*
 * Routes dispatcher messages to SingFragment. messages() declares the two event classes it listens
 * for, and handlerMessage calls the fragment's matching handler based on the runtime type of
 * message.obj.
 */
package tv.lorvenor.melody.ui

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import tv.lorvenor.roomchat.api.roomchatevent.SecondLongEvent
import tv.lorvenor.roomchat.api.roomchatevent.LongPairEvent
import java.util.ArrayList

class `SingFragment$$SlyBinder` internal constructor(private val target: SingFragment, private val messageDispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {
    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        return arrayListOf<MessageDispatcher.MessageSpec>().apply {
            add(MessageDispatcher.MessageSpec(SecondLongEvent::class.java, true, false, 0))
            add(MessageDispatcher.MessageSpec(LongPairEvent::class.java, true, false, 0))
        }
    }

    override fun handlerMessage(message: Message) {
        // The two checks are independent, not an else chain; an object of neither type is dropped
        // without effect.
        if (message.obj is SecondLongEvent) {
            target.onKrUnfollowSingerSuccess(message.obj as SecondLongEvent)
        }
        if (message.obj is LongPairEvent) {
            target.onKrFollowSingerSuccess(message.obj as LongPairEvent)
        }
    }
}
