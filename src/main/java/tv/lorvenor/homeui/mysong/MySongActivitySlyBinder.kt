/*
 * Subscribes MySongActivity to KpiEvent and hands each such message to onKtvRoomStatusChange.
 */
package tv.lorvenor.homeui.mysong

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import tv.lorvenor.main.kpi.event.KpiEvent

/**
 * 把 [KpiEvent] 消息分发给 [MySongActivity]
 */
class `MySongActivity$$SlyBinder`(private val target: MySongActivity,
                                  private val messageDispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {
    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        return ArrayList<MessageDispatcher.MessageSpec>().apply {
            add(MessageDispatcher.MessageSpec(KpiEvent::class.java, true, false, 0L))
        }
    }

    override fun handlerMessage(message: Message) {
        // Messages whose obj is not a KpiEvent, null included, are dropped. The explicit cast is
        // needed because Kotlin cannot smart-cast a mutable Java field.
        if (message.obj is KpiEvent) {
            target.onKtvRoomStatusChange(message.obj as KpiEvent)
        }
    }
}
