/*
 * Routes LoginEvent messages from the MessageDispatcher to MelodyListFragment.onLoginSuccess:
 * messages() registers a single spec for LoginEvent, and handlerMessage passes on any message
 * whose obj is one.
 */
package tv.lorvenor.homeui.melody

import android.os.Message
import tv.athena.auth.api.event.LoginEvent
import tv.athena.core.sly.MessageDispatcher

class `MelodyListFragment$$SlyBinder`(private val target: MelodyListFragment, private val messageDispatcher: MessageDispatcher) :
        MessageDispatcher.MessageBinder {

    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        val spec_LoginEvent = MessageDispatcher.MessageSpec(LoginEvent::class.java, true, false, 0)
        val messages = arrayListOf<MessageDispatcher.MessageSpec>()
        messages.add(spec_LoginEvent)
        return messages
    }

    override fun handlerMessage(msg: Message) {
        // Messages carrying any other object are ignored.
        when (msg.obj) {
            is LoginEvent -> {
                val value = msg.obj as LoginEvent
                target.onLoginSuccess(value)
            }
        }
    }
}
