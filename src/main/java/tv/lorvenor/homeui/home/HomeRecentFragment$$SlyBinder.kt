/*
 * Subscribes HomeRecentFragment to three accompaniment download events and the player's
 * SourceState, then routes each delivered message to one handler method. messages() builds the
 * subscription list afresh on each call, and the specs differ only in their event class.
 * handlerMessage checks msg.obj against each class in turn and calls the matching handler on
 * target.
 */
package tv.lorvenor.homeui.home

import android.os.Message
import tv.athena.core.sly.MessageDispatcher

// 将消息分发给 HomeRecentFragment 的对应处理方法
class `HomeRecentFragment$$SlyBinder` internal constructor(
    private val target: HomeRecentFragment,
    private val messageDispatcher: MessageDispatcher
) : MessageDispatcher.MessageBinder {

    /**
     * Adding an event here also needs a matching is-check in handlerMessage.
     */
    override fun messages(): java.util.ArrayList<MessageDispatcher.MessageSpec> {
        var messageSpecs = ArrayList<MessageDispatcher.MessageSpec>()
        messageSpecs.add(MessageDispatcher.MessageSpec(tv.lorvenor.basesdk.kpi.ISongDownloadService.AccompanimentDownloadInsertEvent::class.java, true, false, 0L))
        messageSpecs.add(MessageDispatcher.MessageSpec(tv.lorvenor.basesdk.kpi.ISongDownloadService.AccompanimentCachingInsertEvent::class.java, true, false, 0L))
        messageSpecs.add(MessageDispatcher.MessageSpec(tv.lorvenor.basesdk.kpi.ISongDownloadService.AccompanimentDownloadFinishEvent::class.java, true, false, 0L))
        messageSpecs.add(MessageDispatcher.MessageSpec(tv.lorvenor.homeui.musicplayer.event.SourceState::class.java, true, false, 0L))
        return messageSpecs
    }

    /**
     * The checks are separate ifs, not else-ifs, so each one is tested. An obj of another type, or
     * null, reaches no handler.
     */
    override fun handlerMessage(msg: Message) {
        val event = msg.obj
        if(event is tv.lorvenor.basesdk.kpi.ISongDownloadService.AccompanimentDownloadInsertEvent){
            target.onAccompanimentDownloadInsert(event)
        }
        if(event is tv.lorvenor.basesdk.kpi.ISongDownloadService.AccompanimentCachingInsertEvent){
            target.onAccompanimentCachingInsertEvent(event)
        }
        if(event is tv.lorvenor.basesdk.kpi.ISongDownloadService.AccompanimentDownloadFinishEvent){
            target.onAccompanimentDownloadFinishEvent(event)
        }
        if(event is tv.lorvenor.homeui.musicplayer.event.SourceState){
            target.onMusicPlayStateChange(event)
        }
    }
}
