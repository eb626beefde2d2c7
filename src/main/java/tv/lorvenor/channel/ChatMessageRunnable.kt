/*
 * Each run posts one ChatMessageEvent built from the values captured at construction, so a chat
 * message can be queued and delivered later through EventBus.
 */
package tv.lorvenor.channel

import tv.athena.core.event.bus.EventBus
import tv.lorvenor.roomchat.api.roomchatevent.ChatMessageEvent

internal class ChatMessageRunnable(
    private val millisecond: Long,
    private val fromUid: Long,
    private val topSid: Long,
    private val subSid: Long,
    private val properties: HashMap<Long, String>,
    private val message: String
) : Runnable {
    override fun run() {
        EventBus.post(
            ChatMessageEvent(
                millisecond,
                fromUid,
                topSid,
                subSid,
                properties,
                message
            )
        )
    }
}
