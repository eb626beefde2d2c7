/*
 * Connects BottomAreaViewModel to the MessageDispatcher. messages() lists the five event classes
 * it subscribes to, and handlerMessage routes each delivered Message to the matching handler
 * according to the type of message.obj.
 */
package tv.lorvenor.ktv.viewmodel

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import tv.athena.core.sly.MessageDispatcher.MessageBinder
import tv.athena.core.sly.MessageDispatcher.MessageSpec
import tv.lorvenor.ktv.event.SingerChangedEvent
import tv.lorvenor.main.service.CutSongEvent
import tv.lorvenor.main.service.EnterEvent
import tv.lorvenor.main.service.SendGiftEvent
import tv.lorvenor.main.service.SwitchSingModeEvent

class `BottomAreaViewModel$$SlyBinder`(private val target: BottomAreaViewModel, private val messageDispatcher: MessageDispatcher) :
    MessageBinder {

    /**
     * Each event class is registered with the same flag and delay arguments.
     */
    override fun messages(): java.util.ArrayList<MessageSpec> {
        val result = ArrayList<MessageSpec>()
        result.add(MessageSpec(EnterEvent::class.java, true, false, 0L))
        result.add(MessageSpec(CutSongEvent::class.java, true, false, 0L))
        result.add(MessageSpec(SendGiftEvent::class.java, true, false, 0L))
        result.add(MessageSpec(SingerChangedEvent::class.java, true, false, 0L))
        result.add(MessageSpec(SwitchSingModeEvent::class.java, true, false, 0L))
        return result
    }

    /**
     * The checks are independent. An obj of none of the five types is ignored.
     */
    override fun handlerMessage(message: Message) {
        if (message.obj is EnterEvent) {
            target.onEnterKtv(message.obj as EnterEvent)
        }

        if (message.obj is CutSongEvent) {
            target.onCutSongEvent(message.obj as CutSongEvent)
        }

        if (message.obj is SendGiftEvent) {
            target.krSendGift(message.obj as SendGiftEvent)
        }

        if (message.obj is SingerChangedEvent) {
            target.onSingerChange(message.obj as SingerChangedEvent)
        }

        if (message.obj is SwitchSingModeEvent) {
            target.onSingModeChangedEvent(message.obj as SwitchSingModeEvent)
        }
    }
}
