/*
 * Connects MelodyViewModel to MessageDispatcher. messages declares one subscription, for
 * StageChangedEvent, and handlerMessage passes each delivered message whose obj is that event to
 * onStageChanged. Any other object is ignored.
 */
package tv.lorvenor.melody.viewmodel

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import tv.lorvenor.melody.protocol.StageChangedEvent

class `MelodyViewModel$$SlyBinder` internal constructor(private var target: MelodyViewModel,
                               private var messageDispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {

    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        val mMessages = ArrayList<MessageDispatcher.MessageSpec>()
        mMessages.add(MessageDispatcher.MessageSpec(StageChangedEvent::class.java, true, false, 0))
        return mMessages
    }

    override fun handlerMessage(message: Message) {
        when (val msg = message.obj) {
            is StageChangedEvent -> {
                target.onStageChanged(msg)
            }
        }
    }
}
