/*
 * Connects a MessageDispatcher to one LorvenorServiceImpl. messages() declares the three event
 * classes to receive, and handlerMessage routes each incoming Message by the runtime type of its
 * obj to the matching handler on the target.
 */
package tv.lorvenor.service

import android.os.Message
import java.util.ArrayList
import tv.athena.core.sly.MessageDispatcher
import tv.athena.service.api.message.ConnectStatusEvent
import tv.athena.service.api.message.ServiceMessage
import tv.athena.service.api.message.ServiceRequest

/**
 * Desc: LorvenorServiceImpl 当前采用 Sly转发的绑定方式
 */
class `LorvenorServiceImpl$$SlyBinder`(private var target: LorvenorServiceImpl, private var messageDispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {

    /**
     * Each spec names one class that handlerMessage knows how to route.
     */
    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        val specs = ArrayList<MessageDispatcher.MessageSpec>()
        specs.add(MessageDispatcher.MessageSpec(ServiceRequest::class.java, true, false, 0L))
        specs.add(MessageDispatcher.MessageSpec(ConnectStatusEvent::class.java, true, false, 0L))
        specs.add(MessageDispatcher.MessageSpec(ServiceMessage::class.java, true, false, 0L))
        return specs
    }

    /**
     * Each type check is separate, so an obj matching none of the three types is ignored without
     * error.
     */
    override fun handlerMessage(message: android.os.Message) {
        if (message.obj is ServiceRequest) {
            target.onReceiveBroadcastMessage(message.obj as ServiceRequest)
        }
        if (message.obj is ConnectStatusEvent) {
            target.onServiceStatusChanged(message.obj as ConnectStatusEvent)
        }
        if (message.obj is ServiceMessage) {
            target.onReceiveUnicastMessage(message.obj as ServiceMessage)
        }
    }


}
