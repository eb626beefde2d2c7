/*
 * Connects SongSelectionFragment to MessageDispatcher: it registers for MvDownloadInsertEvent
 * messages and hands each one to the fragment's onMvDownloadInsert.
 */
package tv.lorvenor.ktv.ui.songselection

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import tv.lorvenor.basesdk.kpi.IMvDownloadService

class `SongSelectionFragment$$SlyBinder` internal constructor(private var target: SongSelectionFragment, private var messageDispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {

    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        val messageSpecs = ArrayList<MessageDispatcher.MessageSpec>()
        messageSpecs.add(MessageDispatcher.MessageSpec(IMvDownloadService.MvDownloadInsertEvent::class.java, true, false, 0L))
        return messageSpecs
    }

    override fun handlerMessage(msg: Message) {
        val value = msg.obj
        // Message objects of any other type are dropped without action.
        if (value is IMvDownloadService.MvDownloadInsertEvent) {
            target.onMvDownloadInsert(value)
        }
    }
}
