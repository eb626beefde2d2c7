/*
 * Routes events to MVControllerViewModel: messages() lists the three event classes this binder
 * declares, and handlerMessage() passes a message's obj to the target method for its type.
 */
package tv.lorvenor.ktv.viewmodel

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import tv.lorvenor.ktv.event.AccompanimentPlayEndEvent
import tv.lorvenor.main.service.NotReadyToSingEvent
import tv.lorvenor.main.service.SwitchSingModeEvent

class `MVControllerViewModel$$SlyBinder` internal constructor(private val target: MVControllerViewModel, private val messageDispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {

    override fun messages(): java.util.ArrayList<MessageDispatcher.MessageSpec> {
        val spec = java.util.ArrayList<MessageDispatcher.MessageSpec>()
        // An event class added here also needs a type check in handlerMessage, else its messages
        // reach no target method.
        spec.add(MessageDispatcher.MessageSpec(AccompanimentPlayEndEvent::class.java, true, false, 0L))
        spec.add(MessageDispatcher.MessageSpec(SwitchSingModeEvent::class.java, true, false, 0L))
        spec.add(MessageDispatcher.MessageSpec(NotReadyToSingEvent::class.java, true, false, 0L))
        return spec
    }

    override fun handlerMessage(message: Message) {
        // Each check runs on its own, not as else-if; an obj of none of these types is dropped
        // without error.
        if (message.obj is AccompanimentPlayEndEvent) {
            target.onAudioPlayEnd(message.obj as AccompanimentPlayEndEvent)
        }
        if (message.obj is SwitchSingModeEvent) {
            target.onSingModeChangedEvent(message.obj as SwitchSingModeEvent)
        }
        if (message.obj is NotReadyToSingEvent) {
            target.onNotReadyEvent(message.obj as NotReadyToSingEvent)
        }
    }
}
