/*
 * Subscribes MelodyMatchingActivity to MatchResultEvent through MessageDispatcher and forwards
 * each matching message to the activity's onMatchResult.
 */
package tv.lorvenor.melody.matching

import android.os.Message

import java.util.ArrayList

import tv.athena.core.sly.MessageDispatcher
import tv.lorvenor.melody.protocol.MatchResultEvent

open class `MelodyMatchingActivity$$SlyBinder` internal constructor(private val target: MelodyMatchingActivity, private val messageDispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {

    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        val result = ArrayList<MessageDispatcher.MessageSpec>()
        result.add(MessageDispatcher.MessageSpec(MatchResultEvent::class.java, true, false, 0L))
        return result
    }

    override fun handlerMessage(msg: Message) {
        // Messages whose object is not a MatchResultEvent are ignored.
        when (msg.obj) {
            is MatchResultEvent -> {
                target.onMatchResult(msg.obj as MatchResultEvent)
            }
        }
    }

}
