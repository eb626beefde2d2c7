/*
 * Connects a SeatRequestViewModel to a MessageDispatcher. messages() declares which event classes
 * the target receives, and handlerMessage routes each incoming Message to the target method
 * matching the type of its obj. The eight classes listed in messages() are the same eight tested
 * in handlerMessage. Adding a seat event therefore means adding a spec here, a matching branch
 * below and a handler method on SeatRequestViewModel.
 */
package tv.lorvenor.ktv.viewmodel

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import tv.lorvenor.main.service.AcceptOwInviteToSeatEvent
import tv.lorvenor.main.service.CloseMicEvent
import tv.lorvenor.main.service.LeaveSeatEvent
import tv.lorvenor.main.service.LockOrUnlockSeatEvent
import tv.lorvenor.main.service.OpenMicEvent
import tv.lorvenor.main.service.OwForceLeaveSeatEvent
import tv.lorvenor.main.service.RejectOwInviteToSeatEvent
import tv.lorvenor.main.service.TakeSeatEvent

class `SeatRequestViewModel$$SlyBinder` internal constructor(private val target: SeatRequestViewModel, private val messageDispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {
    /**
     * A new list is built on each call. Every spec passes the same true, false and 0L arguments
     * and differs only in its event class.
     */
    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        val messages = ArrayList<MessageDispatcher.MessageSpec>()
        messages.add(MessageDispatcher.MessageSpec(LeaveSeatEvent::class.java, true, false, 0L))
        messages.add(MessageDispatcher.MessageSpec(OpenMicEvent::class.java, true, false, 0L))
        messages.add(MessageDispatcher.MessageSpec(CloseMicEvent::class.java, true, false, 0L))
        messages.add(MessageDispatcher.MessageSpec(RejectOwInviteToSeatEvent::class.java, true, false, 0L))
        messages.add(MessageDispatcher.MessageSpec(TakeSeatEvent::class.java, true, false, 0L))
        messages.add(MessageDispatcher.MessageSpec(AcceptOwInviteToSeatEvent::class.java, true, false, 0L))
        messages.add(MessageDispatcher.MessageSpec(OwForceLeaveSeatEvent::class.java, true, false, 0L))
        messages.add(MessageDispatcher.MessageSpec(LockOrUnlockSeatEvent::class.java, true, false, 0L))
        return messages
    }

    /**
     * Each test is a separate if rather than else-if, so message.obj is checked against all eight
     * types. An obj of none of these types falls through every test and is ignored. The handler
     * runs on whatever thread the dispatcher calls this method from.
     */
    override fun handlerMessage(message: Message) {
        if (message.obj is LeaveSeatEvent) {
            target.onKrLeaveSeat(message.obj as LeaveSeatEvent)
        }
        if (message.obj is OpenMicEvent) {
            target.onKrOpenMic(message.obj as OpenMicEvent)
        }
        if (message.obj is CloseMicEvent) {
            target.onKrCloseMic(message.obj as CloseMicEvent)
        }
        if (message.obj is RejectOwInviteToSeatEvent) {
            target.onKrRejectOwInviteToSeat(message.obj as RejectOwInviteToSeatEvent)
        }
        if (message.obj is TakeSeatEvent) {
            target.onKrTakeSeat(message.obj as TakeSeatEvent)
        }
        if (message.obj is AcceptOwInviteToSeatEvent) {
            target.onKrAcceptOwInviteToSeat(message.obj as AcceptOwInviteToSeatEvent)
        }
        if (message.obj is OwForceLeaveSeatEvent) {
            target.onOwForceLeaveSeat(message.obj as OwForceLeaveSeatEvent)
        }
        if (message.obj is LockOrUnlockSeatEvent) {
            target.onLockOrUnLockSeat(message.obj as LockOrUnlockSeatEvent)
        }
    }


}
