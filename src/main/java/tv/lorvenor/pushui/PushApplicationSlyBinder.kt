/*
 * Connects PushApplication to the MessageDispatcher. messages() declares specs for exactly two
 * event types, LoginEvent and LogoutEvent. handlerMessage checks each message's obj and calls
 * onLoginSuccess or onLogout on the target. Objects of any other type are ignored.
 */
package tv.lorvenor.pushui

import android.os.Message
import tv.athena.auth.api.event.LoginEvent
import tv.athena.auth.api.event.LogoutEvent
import tv.athena.core.sly.MessageDispatcher

open class `PushApplication$$SlyBinder` internal constructor(
    private var target: PushApplication,
    private var messageDispatcher: MessageDispatcher
) : MessageDispatcher.MessageBinder {
    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        val specs = ArrayList<MessageDispatcher.MessageSpec>()
        specs.add(MessageDispatcher.MessageSpec(LoginEvent::class.java, true, false, 0L))
        specs.add(MessageDispatcher.MessageSpec(LogoutEvent::class.java, true, false, 0L))
        return specs
    }

    override fun handlerMessage(msg: Message) {
        val obj = msg.obj
        if (obj is LoginEvent) {
            target.onLoginSuccess(obj)
        }
        if (obj is LogoutEvent) {
            target.onLogout(obj)
        }
    }
}
