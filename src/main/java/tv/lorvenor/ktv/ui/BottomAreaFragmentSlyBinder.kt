/*
 * Connects MessageDispatcher to BottomAreaFragment: messages() registers SpeakerStartEvent and
 * SpeakerStopEvent, and handlerMessage passes each message's obj to onSpeakStart or onSpeakStop by
 * its type.
 */
package tv.lorvenor.ktv.ui

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import tv.lorvenor.ktv.event.SpeakerStartEvent
import tv.lorvenor.ktv.event.SpeakerStopEvent

open class `BottomAreaFragment$$SlyBinder` internal constructor(private val target: BottomAreaFragment, private val messageDispatcher: MessageDispatcher) :
        MessageDispatcher.MessageBinder {
    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        val specList = ArrayList<MessageDispatcher.MessageSpec>()
        specList.add(MessageDispatcher.MessageSpec(SpeakerStartEvent::class.java, true, false, 0L))
        specList.add(MessageDispatcher.MessageSpec(SpeakerStopEvent::class.java, true, false, 0L))
        return specList
    }


    override fun handlerMessage(msg: Message) {
        val msgHandler = msg.obj
        // An obj of any other type matches no branch and is ignored.
        when (msgHandler) {
            is SpeakerStartEvent -> {
                target.onSpeakStart(msgHandler)
            }
            is SpeakerStopEvent -> {
                target.onSpeakStop(msgHandler)
            }
        }
    }
}
