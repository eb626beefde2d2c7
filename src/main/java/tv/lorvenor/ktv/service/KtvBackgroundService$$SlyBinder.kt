/*
 * Connects KtvBackgroundService to a MessageDispatcher. messages() lists the event classes the
 * binder asks for, and handlerMessage() routes each delivered android.os.Message to the service
 * method for its obj type. Both methods name the same 20 event types in the same order, so adding
 * an event means adding it in both places and adding a matching handler method on the service. The
 * target is fixed at construction and receives every call. Neither method keeps any state between
 * messages.
 */
package tv.lorvenor.ktv.service

import android.os.Message
import java.util.ArrayList
import tv.athena.core.sly.MessageDispatcher
import tv.lorvenor.basesdk.kpi.IMvDownloadService
import tv.lorvenor.ktv.event.AccompanimentPlayEndEvent
import tv.lorvenor.main.service.AcceptMicRequestEvent
import tv.lorvenor.main.service.AcceptOwInviteMicEvent
import tv.lorvenor.main.service.AcceptOwInviteToSeatEvent
import tv.lorvenor.main.service.ContinuePlaySongEvent
import tv.lorvenor.main.service.EndSingEvent
import tv.lorvenor.main.service.LeaveEvent
import tv.lorvenor.main.service.LeaveSeatEvent
import tv.lorvenor.main.service.OwForceLeaveSeatEvent
import tv.lorvenor.main.service.OwStopMicEvent
import tv.lorvenor.main.service.PauseSongEvent
import tv.lorvenor.main.service.PrepareSingEvent
import tv.lorvenor.main.service.RequestedSongChangedEvent
import tv.lorvenor.main.service.RoomCloseEvent
import tv.lorvenor.main.service.SendGiftEvent
import tv.lorvenor.main.service.StopMicEvent
import tv.lorvenor.main.service.TakeSeatEvent
import tv.athena.auth.api.event.KickoutEvent

class `KtvBackgroundService$$SlyBinder` internal constructor(target: KtvBackgroundService,messageDispatcher:MessageDispatcher): MessageDispatcher.MessageBinder {
    private val target = target
    private val messageDispatcher = messageDispatcher

    /**
     * Builds a new list on each call. Every spec uses the same three trailing arguments and
     * differs only in its event class.
     */
    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        var messageSpecs = ArrayList<MessageDispatcher.MessageSpec>()
        messageSpecs.add(MessageDispatcher.MessageSpec(OwStopMicEvent::class.java, true, false,0))
        messageSpecs.add(MessageDispatcher.MessageSpec(AcceptMicRequestEvent::class.java, true, false,0))
        messageSpecs.add(MessageDispatcher.MessageSpec(RoomCloseEvent::class.java, true, false,0))
        messageSpecs.add(MessageDispatcher.MessageSpec(RequestedSongChangedEvent::class.java, true, false,0))
        // The two download events are nested types of IMvDownloadService. They reach
        // onMvDownloadFinishEvent and onMvDownloadErrorEvent, which act only while the room is in
        // the background.
        messageSpecs.add(MessageDispatcher.MessageSpec(IMvDownloadService.MvDownloadFinishEvent::class.java, true, false,0))
        messageSpecs.add(MessageDispatcher.MessageSpec(IMvDownloadService.MvDownloadErrorEvent::class.java, true, false,0))
        messageSpecs.add(MessageDispatcher.MessageSpec(TakeSeatEvent::class.java, true, false,0))
        messageSpecs.add(MessageDispatcher.MessageSpec(LeaveSeatEvent::class.java, true, false,0))
        messageSpecs.add(MessageDispatcher.MessageSpec(StopMicEvent::class.java, true, false,0))
        messageSpecs.add(MessageDispatcher.MessageSpec(AcceptOwInviteMicEvent::class.java, true, false,0))
        messageSpecs.add(MessageDispatcher.MessageSpec(PrepareSingEvent::class.java, true, false,0))
        messageSpecs.add(MessageDispatcher.MessageSpec(KickoutEvent::class.java, true, false,0))
        messageSpecs.add(MessageDispatcher.MessageSpec(PauseSongEvent::class.java, true, false,0))
        messageSpecs.add(MessageDispatcher.MessageSpec(AccompanimentPlayEndEvent::class.java, true, false,0))
        messageSpecs.add(MessageDispatcher.MessageSpec(ContinuePlaySongEvent::class.java, true, false,0))
        messageSpecs.add(MessageDispatcher.MessageSpec(OwForceLeaveSeatEvent::class.java, true, false,0))
        messageSpecs.add(MessageDispatcher.MessageSpec(EndSingEvent::class.java, true, false,0))
        messageSpecs.add(MessageDispatcher.MessageSpec(SendGiftEvent::class.java, true, false,0))
        messageSpecs.add(MessageDispatcher.MessageSpec(LeaveEvent::class.java, true, false,0))
        messageSpecs.add(MessageDispatcher.MessageSpec(AcceptOwInviteToSeatEvent::class.java, true, false,0))
        return messageSpecs
    }

    /**
     * A null message throws at the !! before any check. The checks are independent ifs rather than
     * else-ifs, so an obj matching more than one type would reach each matching handler in list
     * order. An obj matching none is ignored.
     */
    override fun handlerMessage(message: Message?) {
        message!!.also {
            if(it.obj is OwStopMicEvent){
                target.onOwStopMicEvent(it.obj as OwStopMicEvent)
            }
            if(it.obj is AcceptMicRequestEvent){
                target.onKrAcceptMicRequest(it.obj as AcceptMicRequestEvent)
            }
            if(it.obj is RoomCloseEvent){
                target.onKrRoomClose(it.obj as RoomCloseEvent)
            }
            if(it.obj is RequestedSongChangedEvent){
                target.onRequestedSongChanged(it.obj as RequestedSongChangedEvent)
            }
            if(it.obj is IMvDownloadService.MvDownloadFinishEvent){
                target.onMvDownloadFinishEvent(it.obj as IMvDownloadService.MvDownloadFinishEvent)
            }
            if(it.obj is IMvDownloadService.MvDownloadErrorEvent){
                target.onMvDownloadErrorEvent(it.obj as IMvDownloadService.MvDownloadErrorEvent)
            }
            if(it.obj is TakeSeatEvent){
                target.onKrTakeSeat(it.obj as TakeSeatEvent)
            }
            if(it.obj is LeaveSeatEvent){
                target.onKrLeaveSeat(it.obj as LeaveSeatEvent)
            }
            if(it.obj is StopMicEvent){
                target.onKrStopMic(it.obj as StopMicEvent)
            }
            if(it.obj is AcceptOwInviteMicEvent){
                target.onKrAcceptOwInviteMic(it.obj as AcceptOwInviteMicEvent)
            }
            if(it.obj is PrepareSingEvent){
                target.onPrepareSing(it.obj as PrepareSingEvent)
            }
            if(it.obj is KickoutEvent){
                target.onKickOut(it.obj as KickoutEvent)
            }
            if(it.obj is PauseSongEvent){
                target.onPauseSong(it.obj as PauseSongEvent)
            }
            // AccompanimentPlayEndEvent goes to onAudioPlayEnd, whose name differs from the
            // event's.
            if(it.obj is AccompanimentPlayEndEvent){
                target.onAudioPlayEnd(it.obj as AccompanimentPlayEndEvent)
            }
            if(it.obj is ContinuePlaySongEvent){
                target.onContinuePlaySong(it.obj as ContinuePlaySongEvent)
            }
            if(it.obj is OwForceLeaveSeatEvent){
                target.onOwForceLeaveSeat(it.obj as OwForceLeaveSeatEvent)
            }
            if(it.obj is EndSingEvent){
                target.onEndSing(it.obj as EndSingEvent)
            }
            // SendGiftEvent goes to krSendGift, which has no "on" prefix.
            if(it.obj is SendGiftEvent){
                target.krSendGift(it.obj as SendGiftEvent)
            }
            if(it.obj is LeaveEvent){
                target.onKrLeave(it.obj as LeaveEvent)
            }
            if(it.obj is AcceptOwInviteToSeatEvent){
                target.onKrAcceptOwInviteToSeat(it.obj as AcceptOwInviteToSeatEvent)
            }
        }
    }

}
