/*
 * Routes messages from MessageDispatcher to SongsViewModel's event handlers. messages() declares
 * the five event classes to deliver. handlerMessage checks the payload's type and calls the
 * matching method on target. Adding an event means updating both methods and adding a handler in
 * SongsViewModel.
 */
package tv.lorvenor.homeui.singer.viewmodel

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import tv.athena.core.sly.MessageDispatcher.MessageBinder
import tv.athena.core.sly.MessageDispatcher.MessageSpec
import tv.lorvenor.basesdk.kpi.ISongDownloadService.AccompanimentDownloadErrorEvent
import tv.lorvenor.basesdk.kpi.ISongDownloadService.AccompanimentDownloadFinishEvent
import tv.lorvenor.basesdk.kpi.ISongDownloadService.AccompanimentDownloadProgressEvent
import tv.lorvenor.basesdk.kpi.ISongDownloadService.AccompanimentDownloadStartEvent
import tv.lorvenor.homeui.musicplayer.event.SourceState

class `SongsViewModel$$SlyBinder` internal constructor(
  private val target: SongsViewModel,
  private val messageDispatcher: MessageDispatcher
): MessageBinder {

  override fun messages(): ArrayList<MessageSpec> {
    val list = ArrayList<MessageSpec>()
    // All five specs use the same flags (true, false, 0L), and only the event class differs.
    list.add(MessageSpec(AccompanimentDownloadStartEvent::class.java, true, false, 0L))
    list.add(MessageSpec(AccompanimentDownloadProgressEvent::class.java, true, false, 0L))
    list.add(MessageSpec(AccompanimentDownloadFinishEvent::class.java, true, false, 0L))
    list.add(MessageSpec(AccompanimentDownloadErrorEvent::class.java, true, false, 0L))
    list.add(MessageSpec(SourceState::class.java, true, false, 0L))
    return list
  }

  override fun handlerMessage(message: Message) {
    // These are separate ifs rather than else-if, so each payload is tested against every type,
    // and a payload matching none of them is ignored.
    if (message.obj is AccompanimentDownloadStartEvent) {
      target.onDownloadStart(message.obj as AccompanimentDownloadStartEvent)
    }
    if (message.obj is AccompanimentDownloadProgressEvent) {
      target.onDownloadProgressChange(message.obj as AccompanimentDownloadProgressEvent)
    }
    if (message.obj is AccompanimentDownloadFinishEvent) {
      target.onDownloadComplete(message.obj as AccompanimentDownloadFinishEvent)
    }
    if (message.obj is AccompanimentDownloadErrorEvent) {
      target.onDownloadError(message.obj as AccompanimentDownloadErrorEvent)
    }
    if (message.obj is SourceState) {
      target.onPlayStateChange(message.obj as SourceState)
    }
  }
}
