/*
 * Routes bus messages to LorvenorHomeViewModel: messages() declares a spec for LoginEvent and one
 * for LogoutEvent, and handlerMessage checks the type of message.obj and calls onLoginSuccess or
 * onLogout on the target it was built with.
 */
package tv.lorvenor.homeui.home.viewmodel

import android.os.Message
import tv.athena.auth.api.event.LoginEvent
import tv.athena.auth.api.event.LogoutEvent
import tv.athena.core.sly.MessageDispatcher
import java.util.ArrayList

open class `LorvenorHomeViewModel$$SlyBinder` internal constructor(private val target: LorvenorHomeViewModel, private val messageDispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {
    /**
     * This declares the two event types this binder accepts for LorvenorHomeViewModel.
     */
    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        var messages: ArrayList<MessageDispatcher.MessageSpec> = ArrayList()
        messages.add(MessageDispatcher.MessageSpec(LoginEvent::class.java, true, false, 0L))
        messages.add(MessageDispatcher.MessageSpec(LogoutEvent::class.java, true, false, 0L))
        return messages
    }

    /**
     * The two checks are independent; an obj of any other type, or null, matches neither and is
     * ignored.
     */
    override fun handlerMessage(message: Message) {
        if (message.obj is LoginEvent) {
            target.onLoginSuccess(message.obj as LoginEvent)
        }
        // logout
        if (message.obj is LogoutEvent) {
            target.onLogout(message.obj as LogoutEvent)
        }
    }

}
