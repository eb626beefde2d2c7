/*
 * Connects TopAreaFragment to a MessageDispatcher. messages() declares the five event classes the
 * fragment receives, and handlerMessage routes each incoming message to the matching on… method of
 * the fragment, chosen by the runtime type of message.obj.
 */
package tv.lorvenor.ktv.ui

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import tv.lorvenor.ktv.event.SpeakerStartEvent
import tv.lorvenor.ktv.event.SpeakerStopEvent
import tv.lorvenor.main.service.RequestedSongChangedEvent
import tv.lorvenor.roomchat.api.roomchatevent.LongPairEvent
import tv.lorvenor.roomchat.api.roomchatevent.SecondLongEvent

open class `TopAreaFragment$$SlyBinder` internal constructor(
    private val target: TopAreaFragment,
    private val messageDispatcher: MessageDispatcher
) : MessageDispatcher.MessageBinder {

     /**
      * Every spec uses the same three settings (true, false, 0); only the event class differs.
      */
     override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        val list = ArrayList<MessageDispatcher.MessageSpec>()
        list.add(MessageDispatcher.MessageSpec(SpeakerStopEvent::class.java, true, false, 0))
        list.add(MessageDispatcher.MessageSpec(SpeakerStartEvent::class.java, true, false, 0))
        list.add(MessageDispatcher.MessageSpec(LongPairEvent::class.java, true, false, 0))
        list.add(MessageDispatcher.MessageSpec(SecondLongEvent::class.java, true, false, 0))
        list.add(MessageDispatcher.MessageSpec(RequestedSongChangedEvent::class.java, true, false, 0))
        return list
    }

     /**
      * Each check is a separate if, not an else branch, so an object matching several listed
      * classes reaches every matching method. An obj of any other type is ignored.
      */
     override fun handlerMessage(message: Message) {
        if (message.obj is SpeakerStopEvent) {
            this.target.onSpeakStop(message.obj as SpeakerStopEvent)
        }
        if (message.obj is SpeakerStartEvent) {
            this.target.onSpeakStart(message.obj as SpeakerStartEvent)
        }
        if (message.obj is LongPairEvent) {
            this.target.onKrFollowSingerSuccess(message.obj as LongPairEvent)
        }
        if (message.obj is SecondLongEvent) {
            this.target.onKrUnfollowSingerSuccess(message.obj as SecondLongEvent)
        }
        if (message.obj is RequestedSongChangedEvent) {
            this.target.onRequestedSongChanged(message.obj as RequestedSongChangedEvent)
        }
    }

}
