/*
 * Routes KickoutEvent messages from the message dispatcher to the target activity. messages
 * declares the single event type this binder accepts, and handlerMessage calls onKickOff for it.
 */
package tv.lorvenor.basesdk.kpi.basecomponent

import android.os.Message
import tv.athena.auth.api.event.KickoutEvent
import tv.athena.core.sly.MessageDispatcher

/**
 * Sly binder of LorvenorBaseActivity for the auth api kick off event
 */
class `LorvenorBaseActivity$$SlyBinder`(private var target: LorvenorBaseActivity,
                                     private var messageDispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {
    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        return arrayListOf(
            MessageDispatcher.MessageSpec(
                KickoutEvent::class.java,
                true,
                false,
                0L
            )
        )
    }

    override fun handlerMessage(message: Message) {
        // Any message object other than a KickoutEvent is ignored.
        when (val event = message.obj) {
            is KickoutEvent -> target.onKickOff(event)
        }
    }
}
