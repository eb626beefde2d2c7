package tv.lorvenor.homeui.search.viewmodel

import android.os.Message

import java.util.ArrayList

import tv.athena.core.sly.MessageDispatcher
import tv.lorvenor.basesdk.api.receiver.NetworkChangeReceiver
import tv.lorvenor.basesdk.kpi.ISongDownloadService
import tv.lorvenor.homeui.musicplayer.event.SourceState

class `SearchViewModel$$SlyBinder`(private val target: SearchViewModel, private val messageDispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {

    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        val list = ArrayList<MessageDispatcher.MessageSpec>()
        list.add(MessageDispatcher.MessageSpec(ISongDownloadService.DownloadStartEvent::class.java, true, false, 0L))
        list.add(MessageDispatcher.MessageSpec(ISongDownloadService.DownloadProgressEvent::class.java, true, false, 0L))
        list.add(MessageDispatcher.MessageSpec(ISongDownloadService.DownloadErrorEvent::class.java, true, false, 0L))
        list.add(MessageDispatcher.MessageSpec(NetworkChangeReceiver.NetworkConnectedListener::class.java, true, false, 0L))
        list.add(MessageDispatcher.MessageSpec(ISongDownloadService.DownloadCompleteEvent::class.java, true, false, 0L))
        list.add(MessageDispatcher.MessageSpec(SourceState::class.java, true, false, 0L))
        return list
    }

    /**
     * Each type is tested on its own instead of with else-if, so an object that matches several
     * event types reaches every matching handler.
     */
    override fun handlerMessage(message: Message) {
        if (message.obj is ISongDownloadService.DownloadStartEvent) {
            target.onDownloadStart(message.obj as ISongDownloadService.DownloadStartEvent)
        }
        if (message.obj is ISongDownloadService.DownloadProgressEvent) {
            target.onDownloadProgressChange(message.obj as ISongDownloadService.DownloadProgressEvent)
        }
        if (message.obj is ISongDownloadService.DownloadErrorEvent) {
            target.onDownloadError(message.obj as ISongDownloadService.DownloadErrorEvent)
        }
        if (message.obj is NetworkChangeReceiver.NetworkConnectedListener) {
            target.onNetworkConnected(message.obj as NetworkChangeReceiver.NetworkConnectedListener)
        }
        if (message.obj is ISongDownloadService.DownloadCompleteEvent) {
            target.onDownloadComplete(message.obj as ISongDownloadService.DownloadCompleteEvent)
        }
        if (message.obj is SourceState) {
            target.onPlayStateChange(message.obj as SourceState)
        }
    }
}
