/*
 * Forwards KpiEvent messages from MessageDispatcher to SearchActivity.onKtvRoomStatusChange.
 * messages() subscribes to that one event type, and handlerMessage passes each matching message
 * object on.
 */
package tv.lorvenor.homeui.search

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import tv.lorvenor.main.kpi.event.KpiEvent

/**
 * 把 [KpiEvent] 消息分发给 [SearchActivity]
 */
class `SearchActivity$$SlyBinder` internal constructor(private val target: SearchActivity,
                                 private val messageDispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {
    /**
     * 订阅的消息类型
     */
    override fun messages(): ArrayList<MessageDispatcher.MessageSpec>? {
        return ArrayList<MessageDispatcher.MessageSpec>().apply {
            add(MessageDispatcher.MessageSpec(KpiEvent::class.java, true, false, 0L))
        }
    }

    override fun handlerMessage(message: Message) {
        // Messages whose obj is not a KpiEvent are dropped.
        if (message.obj is KpiEvent) {
            target.onKtvRoomStatusChange(message.obj as KpiEvent)
        }
    }
}
