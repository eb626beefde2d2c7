/*
 * Routes dispatcher messages to LorvenorSplashActivity. LoginEvent objects go to onLoginSuccess
 * and LoginServiceImpl objects go to onSkipClick, the two types declared in messages().
 */
package tv.lorvenor.splash

import android.os.Message
import tv.athena.auth.api.event.LoginEvent
import tv.athena.core.sly.MessageDispatcher
import tv.lorvenor.auth.api.impl.LoginServiceImpl
import java.util.ArrayList

open class `LorvenorSplashActivity$$SlyBinder`(
        private val target: LorvenorSplashActivity,
        private val messageDispatcher: MessageDispatcher
) : MessageDispatcher.MessageBinder {

    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        // A fresh list is built on every call.
        val spec = ArrayList<MessageDispatcher.MessageSpec>()
        spec.add(MessageDispatcher.MessageSpec(LoginEvent::class.java, true, false, 0L))
        spec.add(MessageDispatcher.MessageSpec(LoginServiceImpl::class.java, true, false, 0L))
        return spec
    }

    /**
     * The checks run independently on the runtime type of message.obj; anything else is ignored.
     */
    override fun handlerMessage(message: Message) {
        if (message.obj is LoginEvent) {
            target.onLoginSuccess(message.obj as LoginEvent)
        }
        if (message.obj is LoginServiceImpl) {
            target.onSkipClick(message.obj as LoginServiceImpl)
        }
    }
}
