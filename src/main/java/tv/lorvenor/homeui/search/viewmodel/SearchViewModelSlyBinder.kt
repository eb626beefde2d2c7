/*
 * Routes messages from the dispatcher to SearchViewModel's @MessageBinding handlers. messages()
 * declares the six event classes to receive, and handlerMessage tests message.obj against each of
 * them and calls the matching handler on target. The tests are separate ifs rather than else
 * branches, so an object that is an instance of several listed classes reaches every matching
 * handler.
 */
package tv.lorvenor.homeui.search.viewmodel

import android.os.Message

import java.util.ArrayList

import tv.athena.core.sly.MessageDispatcher
import tv.lorvenor.basesdk.api.receiver.NetworkChangeReceiver
import tv.lorvenor.basesdk.kpi.ISongDownloadService
import tv.lorvenor.homeui.musicplayer.event.SourceState

class `SearchViewModel$$SlyBinder`(private val target: SearchViewModel, private val messageDispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {

    /**
     * Builds a new list on each call. Every spec uses the same three trailing arguments, whose
     * meaning is defined by MessageSpec; only the event class differs.
     */
    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        val list = ArrayList<MessageDispatcher.MessageSpec>()
        list.add(MessageDispatcher.MessageSpec(ISongDownloadService.AccompanimentDownloadStartEvent::class.java, true, false, 0L))
        list.add(MessageDispatcher.MessageSpec(ISongDownloadService.AccompanimentDownloadProgressEvent::class.java, true, false, 0L))
        list.add(MessageDispatcher.MessageSpec(ISongDownloadService.AccompanimentDownloadErrorEvent::class.java, true, false, 0L))
        list.add(MessageDispatcher.MessageSpec(NetworkChangeReceiver.NetworkConnectedListener::class.java, true, false, 0L))
        list.add(MessageDispatcher.MessageSpec(ISongDownloadService.AccompanimentDownloadFinishEvent::class.java, true, false, 0L))
        list.add(MessageDispatcher.MessageSpec(SourceState::class.java, true, false, 0L))
        return list
    }

    /**
     * A message whose obj is none of the listed classes does nothing. Each cast follows its own
     * is-check, so it cannot fail.
     */
    override fun handlerMessage(message: Message) {
        if (message.obj is ISongDownloadService.AccompanimentDownloadStartEvent) {
            target.onDownloadStart(message.obj as ISongDownloadService.AccompanimentDownloadStartEvent)
        }
        if (message.obj is ISongDownloadService.AccompanimentDownloadProgressEvent) {
            target.onDownloadProgressChange(message.obj as ISongDownloadService.AccompanimentDownloadProgressEvent)
        }
        if (message.obj is ISongDownloadService.AccompanimentDownloadErrorEvent) {
            target.onDownloadError(message.obj as ISongDownloadService.AccompanimentDownloadErrorEvent)
        }
        if (message.obj is NetworkChangeReceiver.NetworkConnectedListener) {
            target.onNetworkConnected(message.obj as NetworkChangeReceiver.NetworkConnectedListener)
        }
        if (message.obj is ISongDownloadService.AccompanimentDownloadFinishEvent) {
            target.onDownloadComplete(message.obj as ISongDownloadService.AccompanimentDownloadFinishEvent)
        }
        if (message.obj is SourceState) {
            target.onPlayStateChange(message.obj as SourceState)
        }
    }
}
