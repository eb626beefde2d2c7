/*
 * Subscribes AuthImpl to ConnectStatusEvent through MessageDispatcher. messages() declares the
 * single subscription, and handlerMessage passes each matching message object to
 * serviceStateChange.
 */
package tv.athena.auth.impl

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import tv.athena.service.api.message.ConnectStatusEvent

class `AuthImpl$$SlyBinder` internal constructor(private val target: AuthImpl, private val messageDispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {
    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        val list = ArrayList<MessageDispatcher.MessageSpec>()
        list.add(
                MessageDispatcher.MessageSpec(
                        ConnectStatusEvent::class.java,
                        true,
                        false,
                        0L
                )
        )
        return list
    }

    override fun handlerMessage(message: Message?) {
        // Null messages, null objects and objects of other types are ignored.
        message?.obj?.let {
            if (it is ConnectStatusEvent) {
                target.serviceStateChange(message.obj as ConnectStatusEvent)
            }
        }
    }
}
