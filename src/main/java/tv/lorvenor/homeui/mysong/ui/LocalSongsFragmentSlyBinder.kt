/*
 * Subscribes LocalSongsFragment to the player's SourceState and forwards each such message to
 * onMusicPlayStateChange.
 */
package tv.lorvenor.homeui.mysong.ui

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import tv.lorvenor.homeui.musicplayer.event.SourceState

/**
 * 把 [SourceState] 消息分发给 [LocalSongsFragment]
 */
class `LocalSongsFragment$$SlyBinder`(private val target: LocalSongsFragment,
                                      private val messageDispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {
    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        return ArrayList<MessageDispatcher.MessageSpec>().apply {
            add(MessageDispatcher.MessageSpec(SourceState::class.java, true, false, 0L))
        }
    }

    override fun handlerMessage(message: Message) {
        // obj is read twice. The explicit cast is needed because Kotlin cannot smart-cast a
        // mutable Java field. Any other obj, null included, is dropped.
        if (message.obj is SourceState) {
            target.onMusicPlayStateChange(message.obj as SourceState)
        }
    }
}
