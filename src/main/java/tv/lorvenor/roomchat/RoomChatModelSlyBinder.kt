/*
 * Routes dispatcher messages to RoomChatModel handlers. messages() declares the nine event classes
 * it accepts, and handlerMessage casts message.obj to the matching class and calls that class's
 * handler. Adding an event type therefore needs an entry in both places plus a method on the
 * model. FollowedEvent is routed to onKrFollowEvent, which builds a system message instead of
 * forwarding the event.
 */
package tv.lorvenor.roomchat

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import tv.lorvenor.main.service.FollowedEvent
import tv.lorvenor.roomchat.api.roomchatevent.ActionChatMessageEvent
import tv.lorvenor.roomchat.api.roomchatevent.ChatMessageEvent
import tv.lorvenor.roomchat.api.roomchatevent.ChatSystemMessageEvent
import tv.lorvenor.roomchat.api.roomchatevent.EntranceChannelWaterEvent
import tv.lorvenor.roomchat.api.roomchatevent.GiftEvent
import tv.lorvenor.roomchat.api.roomchatevent.HagoAdChatEvent
import tv.lorvenor.roomchat.api.roomchatevent.SingMoreThanOneMinuteEvent
import tv.lorvenor.roomchat.api.roomchatevent.UserSystemMessageEvent

class `RoomChatModel$$SlyBinder` constructor(
        private val target: RoomChatModel, private val messageDispatcher: MessageDispatcher
) : MessageDispatcher.MessageBinder {

    /**
     * A new list is built on every call. Every entry passes the same true, false and 0L arguments,
     * so the nine specs differ only in event class.
     */
    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        return arrayListOf(
                MessageDispatcher.MessageSpec(EntranceChannelWaterEvent::class.java, true, false, 0L),
                MessageDispatcher.MessageSpec(ActionChatMessageEvent::class.java, true, false, 0L),
                MessageDispatcher.MessageSpec(SingMoreThanOneMinuteEvent::class.java, true, false, 0L),
                MessageDispatcher.MessageSpec(ChatMessageEvent::class.java, true, false, 0L),
                MessageDispatcher.MessageSpec(GiftEvent::class.java, true, false, 0L),
                MessageDispatcher.MessageSpec(UserSystemMessageEvent::class.java, true, false, 0L),
                MessageDispatcher.MessageSpec(FollowedEvent::class.java, true, false, 0L),
                MessageDispatcher.MessageSpec(ChatSystemMessageEvent::class.java, true, false, 0L),
                MessageDispatcher.MessageSpec(HagoAdChatEvent::class.java, true, false, 0L)
        )
    }

    /**
     * Each check is a separate if rather than else-if, so an object that is an instance of more
     * than one listed class runs every matching handler, in the order written here. An obj that
     * matches none of them is ignored.
     */
    override fun handlerMessage(message: Message) {
        if (message.obj is EntranceChannelWaterEvent) {
            target.onEntranceChannelWaterEvent(message.obj as EntranceChannelWaterEvent)
        }
        if (message.obj is ActionChatMessageEvent) {
            target.onActionMessage(message.obj as ActionChatMessageEvent)
        }

        if (message.obj is SingMoreThanOneMinuteEvent) {
            target.onSingMoreThanOneMinute(message.obj as SingMoreThanOneMinuteEvent)
        }

        if (message.obj is ChatMessageEvent) {
            target.onChatMessageEvent(message.obj as ChatMessageEvent)
        }
        if (message.obj is GiftEvent) {
            target.onGiftBroadcastInfoEvent(message.obj as GiftEvent)
        }
        if (message.obj is UserSystemMessageEvent) {
            target.onUserSystemMessageEvent(message.obj as UserSystemMessageEvent)
        }
        if (message.obj is FollowedEvent) {
            target.onKrFollowEvent(message.obj as FollowedEvent)
        }
        if (message.obj is ChatSystemMessageEvent) {
            target.onChatSystemMessageEvent(message.obj as ChatSystemMessageEvent)
        }
        // HagoAdRoomChatManager posts this event when its timers fire, so this branch is how the
        // ad reaches MsgProcessor.
        if (message.obj is HagoAdChatEvent) {
            target.onHagoAdChatEvent(message.obj as HagoAdChatEvent)
        }
    }

}
