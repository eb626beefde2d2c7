/*
 * Routes publish-service events to ShareMySongDialog. messages() registers the upload progress and
 * upload status event classes. handlerMessage checks the type of each message's payload object and
 * calls updateUploadProgress or updateUploadStatus on the bound dialog.
 */
package tv.athena.share.ui

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import tv.lorvenor.homeui.api.IPublishService

class `ShareMySongDialog$$SlyBinder` internal constructor(private val target: ShareMySongDialog, private val messageDispatcher: MessageDispatcher) :
    MessageDispatcher.MessageBinder {

    override fun messages(): java.util.ArrayList<MessageDispatcher.MessageSpec> {
        val specs = ArrayList<MessageDispatcher.MessageSpec>()
                specs.add(
                MessageDispatcher.MessageSpec(IPublishService.UploadProgressEvent::class.java, true, false,
                    0L)
            )
                specs.add(
                MessageDispatcher.MessageSpec(IPublishService.UploadStatusEvent::class.java, true, false,
                    0L)
            )
            
        return specs
    }

    override fun handlerMessage(msg: Message) {
        // Payloads of any other type are ignored.
        val what = msg.obj
                if (what is IPublishService.UploadProgressEvent) {
                    target.updateUploadProgress(what)
                }
                        if (what is IPublishService.UploadStatusEvent) {
                    target.updateUploadStatus(what)
                }
                    
    }
}
