/*
 * Subscribes KtvListFragment to the home initializer and startup objects and to login and logout
 * events, then routes each message to its handler. HomeInitializer goes to onHotDataReady,
 * HomeUiStartup to onUpdataListEvent, LoginEvent to onLogin and LogoutEvent to onLoginOut.
 */
package tv.lorvenor.homeui.ktvlist

import android.os.Message
import tv.athena.core.sly.MessageDispatcher

// 将消息分发给 KtvListFragment 的对应处理方法
class `KtvListFragment$$SlyBinder` internal constructor(
    private val target: KtvListFragment,
    private val messageDispatcher: MessageDispatcher
) : MessageDispatcher.MessageBinder {

    override fun messages(): java.util.ArrayList<MessageDispatcher.MessageSpec> {
        var messageSpecs = ArrayList<MessageDispatcher.MessageSpec>()
        messageSpecs.add(MessageDispatcher.MessageSpec(tv.lorvenor.homeui.home.init.HomeInitializer::class.java, true, false, 0L))
        messageSpecs.add(MessageDispatcher.MessageSpec(tv.lorvenor.homeui.startup.HomeUiStartup::class.java, true, false, 0L))
        messageSpecs.add(MessageDispatcher.MessageSpec(tv.athena.auth.api.event.LoginEvent::class.java, true, false, 0L))
        messageSpecs.add(MessageDispatcher.MessageSpec(tv.athena.auth.api.event.LogoutEvent::class.java, true, false, 0L))
        return messageSpecs
    }

    /**
     * Each type is checked separately, so an msg.obj of another type, or null, reaches no handler.
     * The four specs in messages() share identical arguments apart from the class.
     */
    override fun handlerMessage(msg: Message) {
        val event = msg.obj
        if(event is tv.lorvenor.homeui.home.init.HomeInitializer){
            target.onHotDataReady(event)
        }
        if(event is tv.lorvenor.homeui.startup.HomeUiStartup){
            target.onUpdataListEvent(event)
        }
        if(event is tv.athena.auth.api.event.LoginEvent){
            target.onLogin(event)
        }
        if(event is tv.athena.auth.api.event.LogoutEvent){
            target.onLoginOut(event)
        }
    }
}
