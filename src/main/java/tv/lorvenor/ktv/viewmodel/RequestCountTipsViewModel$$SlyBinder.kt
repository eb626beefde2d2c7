/*
 * Delivers mic-request events from a MessageDispatcher to a RequestCountTipsViewModel. messages()
 * lists the three event classes this binder subscribes to. handlerMessage() checks the runtime
 * type of each delivered Message's obj and calls the matching handler on the target.
 */
package tv.lorvenor.ktv.viewmodel

import android.os.Message
import tv.athena.core.sly.MessageDispatcher

class `RequestCountTipsViewModel$$SlyBinder` internal constructor(private val target: RequestCountTipsViewModel, private val messageDispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {

    override fun messages(): java.util.ArrayList<MessageDispatcher.MessageSpec> {
        val spec = java.util.ArrayList<MessageDispatcher.MessageSpec>()
        spec.add(MessageDispatcher.MessageSpec(tv.lorvenor.main.service.AcceptMicRequestEvent::class.java, true, false, 0L))
        spec.add(MessageDispatcher.MessageSpec(tv.lorvenor.main.service.RequestMicEvent::class.java, true, false, 0L))
        spec.add(MessageDispatcher.MessageSpec(tv.lorvenor.main.service.CancelMicRequestEvent::class.java, true, false, 0L))
        return spec
    }

    /**
     * The three checks are separate ifs, not else-if chains. An obj of none of these types is
     * ignored, and a null obj fails every is check.
     */
    override fun handlerMessage(message: Message) {
        if (message.obj is tv.lorvenor.main.service.AcceptMicRequestEvent) {
            target.onKrAcceptMic(message.obj as tv.lorvenor.main.service.AcceptMicRequestEvent)
        }
        if (message.obj is tv.lorvenor.main.service.RequestMicEvent) {
            target.onKrRequestMic(message.obj as tv.lorvenor.main.service.RequestMicEvent)
        }
        if (message.obj is tv.lorvenor.main.service.CancelMicRequestEvent) {
            target.onKrCancelMic(message.obj as tv.lorvenor.main.service.CancelMicRequestEvent)
        }
    }
}
