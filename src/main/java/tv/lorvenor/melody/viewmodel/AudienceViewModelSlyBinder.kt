/*
 * Routes PlayerChangedEvent messages from the MessageDispatcher to
 * AudienceViewModel.onPlayerChanged. messages declares the single event type this binder accepts,
 * and handlerMessage casts each matching payload and forwards it.
 */
package tv.lorvenor.melody.viewmodel

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import tv.lorvenor.melody.protocol.PlayerChangedEvent

class `AudienceViewModel$$SlyBinder` internal constructor(private val target: AudienceViewModel, private val messageDispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {

    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        return ArrayList<MessageDispatcher.MessageSpec>().apply {
            this.add(MessageDispatcher.MessageSpec(PlayerChangedEvent::class.java, true, false, 0L))
        }
    }

    override fun handlerMessage(message: Message) {
        // Payloads of any other type are ignored.
        when (message.obj) {
            is PlayerChangedEvent -> {
                (message.obj as PlayerChangedEvent).also {
                    target.onPlayerChanged(it)

                }
            }

        }
    }
}
