/*
 * Routes messages from a MessageDispatcher to one HomeHotFragment. messages() tells the dispatcher
 * which five event classes the fragment takes, and handlerMessage() unwraps each delivered Message
 * and forwards its obj to the fragment method for that type. The two lists must stay in step: a
 * class listed in messages() without a matching branch in handlerMessage() reaches no handler.
 */
package tv.lorvenor.homeui.home

import android.os.Message
import tv.athena.core.sly.MessageDispatcher

// 将消息分发给 HomeHotFragment 的对应处理方法
class `HomeHotFragment$$SlyBinder` internal constructor(
    private val target: HomeHotFragment,
    private val messageDispatcher: MessageDispatcher
) : MessageDispatcher.MessageBinder {

    /**
     * Builds a new list on each call; every spec passes the same three trailing arguments, so the
     * entries differ only in their event class.
     */
    override fun messages(): java.util.ArrayList<MessageDispatcher.MessageSpec> {
        var messageSpecs = ArrayList<MessageDispatcher.MessageSpec>()
        messageSpecs.add(MessageDispatcher.MessageSpec(tv.lorvenor.basesdk.kpi.ISongDownloadService.AccompanimentDownloadInsertEvent::class.java, true, false, 0L))
        messageSpecs.add(MessageDispatcher.MessageSpec(tv.lorvenor.basesdk.api.receiver.NetworkChangeReceiver.NetworkConnectedListener::class.java, true, false, 0L))
        messageSpecs.add(MessageDispatcher.MessageSpec(tv.lorvenor.homeui.musicplayer.event.SourceState::class.java, true, false, 0L))
        messageSpecs.add(MessageDispatcher.MessageSpec(tv.lorvenor.basesdk.api.receiver.NetworkChangeReceiver.NetworkDisconnectedListener::class.java, true, false, 0L))
        messageSpecs.add(MessageDispatcher.MessageSpec(tv.lorvenor.basesdk.kpi.ISongDownloadService.AccompanimentDownloadDeleteEvent::class.java, true, false, 0L))
        return messageSpecs
    }

    override fun handlerMessage(msg: Message) {
        // The checks below are separate ifs, not else-ifs, so an object that is an instance of
        // more than one listed type reaches every matching handler, while an obj of any other
        // type, or null, calls nothing.
        val event = msg.obj
        if(event is tv.lorvenor.basesdk.kpi.ISongDownloadService.AccompanimentDownloadInsertEvent){
            target.onAccompanimentDownloadInsert(event)
        }
        if(event is tv.lorvenor.basesdk.api.receiver.NetworkChangeReceiver.NetworkConnectedListener){
            target.onNetworkConnectedEvent(event)
        }
        if(event is tv.lorvenor.homeui.musicplayer.event.SourceState){
            target.onMusicPlayStateChange(event)
        }
        if(event is tv.lorvenor.basesdk.api.receiver.NetworkChangeReceiver.NetworkDisconnectedListener){
            target.onNetworkDisconnectedEvent(event)
        }
        if(event is tv.lorvenor.basesdk.kpi.ISongDownloadService.AccompanimentDownloadDeleteEvent){
            target.onAccompanimentDownloadDelete(event)
        }
    }
}
