/*
 * Routes dispatched Android messages to RoomChatFragment. The binder declares which event classes
 * it wants, and when a message arrives it passes the payload to the fragment method for that event
 * type.
 */
package tv.lorvenor.roomchat

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import tv.lorvenor.roomchat.api.roomchatevent.LongPairEvent
import tv.lorvenor.roomchat.api.roomchatevent.MessageSentEvent
import tv.lorvenor.roomchat.api.roomchatevent.SecondLongEvent
import tv.lorvenor.roomchat.api.roomchatevent.UpdateChatRoomAdapterEvent

class `RoomChatFragment$$SlyBinder` internal constructor(
  private val target: RoomChatFragment,
  private val messageDispatcher: MessageDispatcher
) : MessageDispatcher.MessageBinder {
  /**
   * Builds a fresh list with one spec per handled event class. The three trailing arguments are
   * identical for all four classes.
   */
  override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
    val result: ArrayList<MessageDispatcher.MessageSpec> = ArrayList<MessageDispatcher.MessageSpec>()
    result.add(MessageDispatcher.MessageSpec(MessageSentEvent::class.java, true, false, 0))
    result.add(MessageDispatcher.MessageSpec(SecondLongEvent::class.java, true, false, 0))
    result.add(MessageDispatcher.MessageSpec(UpdateChatRoomAdapterEvent::class.java, true, false, 0))
    result.add(MessageDispatcher.MessageSpec(LongPairEvent::class.java, true, false, 0))
    return result
  }

  /**
   * Each payload type is tested on its own, and each cast runs only after its own is-check. A
   * payload of any other type is ignored.
   */
  override fun handlerMessage(message: Message) {
    if (message.obj is MessageSentEvent) {
      target.onScrollToBottom(message.obj as MessageSentEvent)
    }
    if (message.obj is SecondLongEvent) {
      target.onKrUnfollowSingerSuccess(message.obj as SecondLongEvent)
    }
    if (message.obj is UpdateChatRoomAdapterEvent) {
      target.onUpdateChatRoomAdapter(message.obj as UpdateChatRoomAdapterEvent)
    }
    if (message.obj is LongPairEvent) {
      target.onKrFollowSingerSuccess(message.obj as LongPairEvent)
    }
  }
}
