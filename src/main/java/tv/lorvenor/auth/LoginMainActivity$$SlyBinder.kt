/*
 * Connects MessageDispatcher to LoginMainActivity. It declares a single LoginEvent subscription
 * and forwards each matching message to the activity's onLoginSuccess.
 */
package tv.lorvenor.auth

import android.os.Message
import tv.athena.auth.api.event.LoginEvent
import tv.athena.core.sly.MessageDispatcher
import java.util.ArrayList

open class `LoginMainActivity$$SlyBinder`(
        private val target: LoginMainActivity,
        private val messageDispatcher: MessageDispatcher
) : MessageDispatcher.MessageBinder {

    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        val spec = ArrayList<MessageDispatcher.MessageSpec>()
        // LoginEvent is the only message type this binder registers for.
        spec.add(MessageDispatcher.MessageSpec(LoginEvent::class.java, true, false, 0L))

        return spec
    }

    override fun handlerMessage(message: Message) {
        // Messages whose obj is not a LoginEvent are dropped silently.
        if (message.obj is LoginEvent) {
            target.onLoginSuccess(message.obj as LoginEvent)
        }


    }
}
