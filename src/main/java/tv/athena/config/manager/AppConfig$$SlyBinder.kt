/*
 * Connects AppConfig to the message dispatcher. It declares ConfigChangedEvent as the only message
 * it takes and passes each such message object to AppConfig.onRefreshConfigEvent.
 */
package tv.athena.config.manager

import android.os.Message
import tv.athena.config.manager.event.ConfigChangedEvent
import tv.athena.core.sly.MessageDispatcher

class `AppConfig$$SlyBinder`(
    private val target: AppConfig,
    private val messageDispatcher: MessageDispatcher
) : MessageDispatcher.MessageBinder {

    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        val list = arrayListOf<MessageDispatcher.MessageSpec>()
        list.add(MessageDispatcher.MessageSpec(ConfigChangedEvent::class.java, true, false, 0))
        return list
    }

    override fun handlerMessage(message: Message?) {
        // A null message throws here, and objects of any other type are ignored.
        if (message!!.obj is ConfigChangedEvent) {
            target.onRefreshConfigEvent(message.obj as ConfigChangedEvent)
        }
    }

}
