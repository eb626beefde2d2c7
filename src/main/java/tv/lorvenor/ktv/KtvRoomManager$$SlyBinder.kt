/*
 * Binds KtvRoomManager to the MessageDispatcher. messages() declares which event classes this
 * binder subscribes to. handlerMessage routes each dispatched Message to the matching target
 * callback by the runtime type of its obj. The two lists are kept by hand and must stay in step:
 * an event class listed in messages() without a branch in handlerMessage reaches no target method.
 * Adding an event means adding both a spec and a branch.
 */
package tv.lorvenor.ktv

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import tv.athena.core.sly.MessageDispatcher.MessageSpec
import tv.athena.service.api.message.ConnectStatusEvent
import tv.lorvenor.ktv.event.SaveMvRecordEvent
import tv.lorvenor.main.service.EndSingEvent
import tv.lorvenor.main.service.EnterEvent
import tv.lorvenor.main.service.LeaveEvent
import tv.lorvenor.main.service.PauseSongEvent
import tv.lorvenor.main.service.PrepareSingEvent
import tv.lorvenor.main.service.PubTimestampEvent
import tv.lorvenor.main.service.ReadyToSingEvent
import tv.lorvenor.main.service.RequestedSongChangedEvent
import tv.lorvenor.main.service.RoomCloseEvent
import tv.lorvenor.main.service.ContinuePlaySongEvent
import tv.lorvenor.roomchat.api.roomchatevent.RoomChatItemClickEvent
import java.util.ArrayList

class `KtvRoomManager$$SlyBinder`(private val target: KtvRoomManager, private var messageDispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {
    /**
     * Builds a fresh list on each call. Every spec passes the same trailing arguments (true,
     * false, 0L), so all thirteen subscriptions are registered alike.
     */
    override fun messages(): ArrayList<MessageSpec> {
        val messages = ArrayList<MessageSpec>()
        messages.add(MessageSpec(EndSingEvent::class.java, true, false, 0L))
        messages.add(MessageSpec(RoomChatItemClickEvent::class.java, true, false, 0L))
        messages.add(MessageSpec(ReadyToSingEvent::class.java, true, false, 0L))
        messages.add(MessageSpec(ConnectStatusEvent::class.java, true, false, 0L))
        messages.add(MessageSpec(RequestedSongChangedEvent::class.java, true, false, 0L))
        messages.add(MessageSpec(RoomCloseEvent::class.java, true, false, 0L))
        messages.add(MessageSpec(ContinuePlaySongEvent::class.java, true, false, 0L))
        messages.add(MessageSpec(SaveMvRecordEvent::class.java, true, false, 0L))
        messages.add(MessageSpec(EnterEvent::class.java, true, false, 0L))
        messages.add(MessageSpec(PubTimestampEvent::class.java, true, false, 0L))
        messages.add(MessageSpec(LeaveEvent::class.java, true, false, 0L))
        messages.add(MessageSpec(PrepareSingEvent::class.java, true, false, 0L))
        messages.add(MessageSpec(PauseSongEvent::class.java, true, false, 0L))
        return messages
    }

    /**
     * 处理消息
     */
    override fun handlerMessage(message: Message) {
        // The checks are independent ifs, not else-if chains, so every branch is tested for each
        // message. A null obj fails every is-check and triggers no callback, as does an obj of an
        // unlisted type.
        if (message.obj is EndSingEvent) {
            target.onEndSing(message.obj as EndSingEvent)
        }

        if (message.obj is RoomChatItemClickEvent) {
            target.onRoomChatItemClick(message.obj as RoomChatItemClickEvent)
        }

        if (message.obj is ReadyToSingEvent) {
            target.onReadySing(message.obj as ReadyToSingEvent)
        }

        if (message.obj is ConnectStatusEvent) {
            target.onSvcStateEvent(message.obj as ConnectStatusEvent)
        }

        if (message.obj is RequestedSongChangedEvent) {
            target.onRequestedSongChanged(message.obj as RequestedSongChangedEvent)
        }

        if (message.obj is RoomCloseEvent) {
            target.onKrRoomClose(message.obj as RoomCloseEvent)
        }

        if (message.obj is ContinuePlaySongEvent) {
            target.onContinuePlaySong(message.obj as ContinuePlaySongEvent)
        }

        // SaveMvRecordEvent is the event that SaveMvRecordAction reads its record file path,
        // duration and MvInfo from.
        if (message.obj is SaveMvRecordEvent) {
            target.onSaveRecordEvent(message.obj as SaveMvRecordEvent)
        }

        if (message.obj is EnterEvent) {
            target.onKrEnter(message.obj as EnterEvent)
        }

        // Timestamp events go to receiveTimestamp; AudioTimeComparator in this package orders
        // these same events by audio time.
        if (message.obj is PubTimestampEvent) {
            target.receiveTimestamp(message.obj as PubTimestampEvent)
        }

        if (message.obj is LeaveEvent) {
            target.onKrLeave(message.obj as LeaveEvent)
        }

        if (message.obj is PrepareSingEvent) {
            target.onPrepareSing(message.obj as PrepareSingEvent)
        }

        if (message.obj is PauseSongEvent) {
            target.onPauseSong(message.obj as PauseSongEvent)
        }
    }

}
