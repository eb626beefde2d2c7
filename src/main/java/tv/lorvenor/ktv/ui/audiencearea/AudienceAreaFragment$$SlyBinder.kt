/*
 * Routes messages from the MessageDispatcher to AudienceAreaFragment. messages() declares the
 * three event classes the binder takes, and handlerMessage() passes each message to the matching
 * handler on the target, based on the runtime type of message.obj.
 */
package tv.lorvenor.ktv.ui.audiencearea

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import tv.lorvenor.ktv.event.SpeakerStartEvent
import tv.lorvenor.ktv.event.SpeakerStopEvent
import tv.lorvenor.main.service.OwInviteToSeatEvent

// 把分发器收到的消息转交给 AudienceAreaFragment 的对应处理方法
public class `AudienceAreaFragment$$SlyBinder`   (
        private val target: AudienceAreaFragment
      ,private val messageDispatcher: MessageDispatcher
   ): MessageDispatcher.MessageBinder {

    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        val messageSpecs = ArrayList<MessageDispatcher.MessageSpec>()
        // All three specs use the same flag and delay arguments and differ only in event class.
        messageSpecs.add(MessageDispatcher.MessageSpec(SpeakerStartEvent::class.java, true, false, 0L))
        messageSpecs.add(MessageDispatcher.MessageSpec(SpeakerStopEvent::class.java, true, false, 0L))
        messageSpecs.add(MessageDispatcher.MessageSpec(OwInviteToSeatEvent::class.java, true, false, 0L))
        return messageSpecs
    }

    /**
     * Each type check is separate, so an object that matches none of the three classes is dropped
     * without any error.
     */
    override fun handlerMessage(message: Message) {
        if(message.obj is SpeakerStartEvent){
            target.onSpeakStart(message.obj as SpeakerStartEvent)
        }
        if(message.obj is SpeakerStopEvent){
            target.onSpeakStop(message.obj as SpeakerStopEvent)
        }
        if(message.obj is OwInviteToSeatEvent){
            target.onKrOwInviteToSeat(message.obj as OwInviteToSeatEvent)
        }
    }
}
