/*
 * Routes dispatched Android messages to a PlayerBar. messages() declares SourceState and
 * ToggleState as the accepted event types. handlerMessage checks the message object's type and
 * calls onMusicPlayStateChange or onClosingPlayBar on the target.
 */
package tv.lorvenor.homeui.musicplayer

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import tv.lorvenor.homeui.musicplayer.event.SourceState
import tv.lorvenor.homeui.musicplayer.event.ToggleState

/**
 * description: 播放条的消息映射
 */
class `PlayerBar$$SlyBinder` internal constructor(private val target: PlayerBar,
                         private val messageDispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {

    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        val list = ArrayList<MessageDispatcher.MessageSpec>()
        list.add(MessageDispatcher.MessageSpec(SourceState::class.java, true, false, 0L))
        list.add(MessageDispatcher.MessageSpec(ToggleState::class.java, true, false, 0L))
        return list
    }

    override fun handlerMessage(message: Message) {
        val event = message.obj
        // The two checks are independent; an object of any other type is ignored.
        if (event is SourceState) {
            target.onMusicPlayStateChange(event)
        }
        if (event is ToggleState) {
            target.onClosingPlayBar(event)
        }
    }
}
