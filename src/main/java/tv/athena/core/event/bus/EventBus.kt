package tv.athena.core.event.bus

import tv.athena.core.sly.MessageDispatcher

/**
 * The one event bus of the process: objects register (subscribe, bindEvent) to get, through their
 * SlyBinder, the events that are posted.
 */
object EventBus {
    private val dispatcher = MessageDispatcher()

    @JvmStatic
    fun register(target: Any?) = dispatcher.register(target)

    @JvmStatic
    fun subscribe(target: Any?) = dispatcher.register(target)

    @JvmStatic
    fun bindEvent(target: Any?) = dispatcher.register(target)

    @JvmStatic
    fun unregister(target: Any?) = dispatcher.unregister(target)

    @JvmStatic
    fun unsubscribe(target: Any?) = dispatcher.unregister(target)

    @JvmStatic
    fun post(event: Any?) = dispatcher.post(event)
}
