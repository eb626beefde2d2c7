/*
 * Connects a MessageDispatcher to one SettingActivity. messages() lists LoginEvent and LogoutEvent
 * as the wanted types. handlerMessage routes each delivered message to the matching activity
 * method based on the runtime type of msg.obj.
 */
package tv.lorvenor.homeui.setting

import android.os.Message
import tv.athena.auth.api.event.LoginEvent
import tv.athena.auth.api.event.LogoutEvent
import tv.athena.core.sly.MessageDispatcher

/**
 * Dispatches login and logout events to SettingActivity.
 */
public class `SettingActivity$$SlyBinder`(
        private val target: SettingActivity,
        private val messageDispatcher: MessageDispatcher
) : MessageDispatcher.MessageBinder {
    /**
     * The two checks are independent, so an object of neither type is ignored.
     */
    public override fun handlerMessage(msg: Message) {
        if(msg.obj is LoginEvent){
            target.onloginSuccess((msg.obj as LoginEvent))
        }
        if(msg.obj is LogoutEvent){
            target.onlogout((msg.obj as LogoutEvent))
        }
    }

    public override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        val messages = ArrayList<MessageDispatcher.MessageSpec>()
        messages.add(MessageDispatcher.MessageSpec(LoginEvent::class.java, true, false, 0L))
        messages.add(MessageDispatcher.MessageSpec(LogoutEvent::class.java, true, false, 0L))
        return messages
    }
}
