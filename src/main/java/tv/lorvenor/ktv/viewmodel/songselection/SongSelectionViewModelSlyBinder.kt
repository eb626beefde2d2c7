/*
 * Connects a SongSelectionViewModel to a MessageDispatcher. messages() declares the four event
 * classes the binder accepts, and handlerMessage routes each incoming Message to the matching
 * method on the target, chosen by the type of its obj.
 */
package tv.lorvenor.ktv.viewmodel.songselection

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import tv.lorvenor.basesdk.kpi.IMvDownloadService
import tv.lorvenor.ktv.event.RefreshRoomInfo
import tv.lorvenor.main.service.RequestedSongChangedEvent

class `SongSelectionViewModel$$SlyBinder` internal constructor(private val target: SongSelectionViewModel, private val messageDispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {
    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        val specs = arrayListOf<MessageDispatcher.MessageSpec>()
        // Each of the four event classes gets a spec with the same trailing arguments true, false
        // and 0L. Adding an event type also needs a new branch in handlerMessage, because only
        // these four types are routed to the target.
        specs.add(MessageDispatcher.MessageSpec(RequestedSongChangedEvent::class.java, true, false, 0L))
        specs.add(MessageDispatcher.MessageSpec(IMvDownloadService.MvDownloadFinishEvent::class.java, true, false, 0L))
        specs.add(MessageDispatcher.MessageSpec(RefreshRoomInfo::class.java, true, false, 0L))
        specs.add(MessageDispatcher.MessageSpec(IMvDownloadService.MvDownloadErrorEvent::class.java, true, false, 0L))
        return specs
    }

    override fun handlerMessage(message: Message) {
        // Each check is a separate if on the type of message.obj, followed by a cast to that type.
        // An obj that matches none of the four types is ignored without error.
        if (message.obj is RequestedSongChangedEvent) {
            target.onRequestedSongChanged(message.obj as RequestedSongChangedEvent)
        }
        if (message.obj is IMvDownloadService.MvDownloadFinishEvent) {
            target.onMvDownloadFinishEvent(message.obj as IMvDownloadService.MvDownloadFinishEvent)
        }
        if (message.obj is RefreshRoomInfo) {
            target.onRefreshRoomInfo(message.obj as RefreshRoomInfo)
        }
        if (message.obj is IMvDownloadService.MvDownloadErrorEvent) {
            target.onMvDownloadErrorEvent(message.obj as IMvDownloadService.MvDownloadErrorEvent)
        }
    }
}
