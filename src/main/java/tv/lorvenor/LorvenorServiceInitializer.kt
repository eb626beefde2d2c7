/*
 * Runs at startup to start the audio SDK and to register, with ILorvenorService, which data class
 * each pushed event class is paired with. initialize first hands AudioSdkInitAction to
 * TaskExecutor and runs it, then calls registerDownDataEvents, so the registrations are made after
 * the SDK task is started. Each registration pairs one data class with one event class, and
 * several event classes share the same data class. No state is kept between calls.
 */
package tv.lorvenor

import tv.athena.core.service.locator.ServiceLocator
import tv.athena.core.init.Initializer
import tv.athena.util.taskexecutor.TaskExecutor
import tv.lorvenor.main.service.AcceptOwInviteToSeatEvent
import tv.lorvenor.main.service.AcceptOwInviteToSeatRespData
import tv.lorvenor.main.service.AudienceSrvRespData
import tv.lorvenor.main.service.AudienceWithRequestCountSrvRespData
import tv.lorvenor.main.service.ContinuePlaySongEvent
import tv.lorvenor.main.service.ContinuePlaySongRespData
import tv.lorvenor.main.service.CutSongEvent
import tv.lorvenor.main.service.CutSongRespData
import tv.lorvenor.main.service.EndSingEvent
import tv.lorvenor.main.service.EndSingRespData
import tv.lorvenor.main.service.EnterEvent
import tv.lorvenor.main.service.FollowedEvent
import tv.lorvenor.main.service.ILorvenorService
import tv.lorvenor.main.service.InviteFollowEvent
import tv.lorvenor.main.service.InviteFollowRespData
import tv.lorvenor.main.service.KrFollowRespData
import tv.lorvenor.main.service.LeaveEvent
import tv.lorvenor.main.service.LeaveSeatEvent
import tv.lorvenor.main.service.LockOrUnlockSeatEvent
import tv.lorvenor.main.service.LockSeatRespData
import tv.lorvenor.main.service.NotReadyToSingEvent
import tv.lorvenor.main.service.NotReadyToSingRespData
import tv.lorvenor.main.service.OpenMicRespData
import tv.lorvenor.main.service.OwForceLeaveSeatEvent
import tv.lorvenor.main.service.OwInviteToSeatEvent
import tv.lorvenor.main.service.OwInviteToSeatRespData
import tv.lorvenor.main.service.PauseSongEvent
import tv.lorvenor.main.service.PauseSongRespData
import tv.lorvenor.main.service.PrepareSingEvent
import tv.lorvenor.main.service.PrepareToSingRespData
import tv.lorvenor.main.service.PubTimestamp
import tv.lorvenor.main.service.PubTimestampEvent
import tv.lorvenor.main.service.ReadySingRespData
import tv.lorvenor.main.service.ReadyToSingEvent
import tv.lorvenor.main.service.RejectOwInviteToSeatEvent
import tv.lorvenor.main.service.RejectOwInviteToSeatRespData
import tv.lorvenor.main.service.RequestedSongChangedEvent
import tv.lorvenor.main.service.RequestedSongChangedRespData
import tv.lorvenor.main.service.RoomCloseEvent
import tv.lorvenor.main.service.SendGiftEvent
import tv.lorvenor.main.service.SingModeRespData
import tv.lorvenor.main.service.SwitchSingModeEvent
import tv.lorvenor.main.service.TakeSeatEvent
import tv.lorvenor.main.service.TakeSeatRespData
import tv.lorvenor.main.service.UserInfoSrvRespData
import tv.lorvenor.main.service.UserInfoWithAudiencesSrvRespData
import tv.lorvenor.main.service.UserInfoWithRequestCountSrvRespData
import tv.lorvenor.main.service.UserSendGiftRespData

/**
 * Implements Initializer, so initialize is the single entry point that ties the SDK start and the
 * event registrations together.
 */
class LorvenorServiceInitializer : Initializer {

    companion object {}

    /**
     * The SDK task is created and run before any registration call, so swapping these two steps
     * changes which happens first. An exception thrown by either step is not caught here.
     */
    override fun initialize() {
        //音频SDK初始化
        TaskExecutor.create(AudioSdkInitAction).run()

        //注册自动解包数据
        registerDownDataEvents()
    }

    /**
     * Each line looks the service up again with a safe call, so if ILorvenorService is not located,
     * every registration is skipped without any error.
     */
    private fun registerDownDataEvents() {
        // Room entry and exit: EnterEvent pairs with AudienceSrvRespData, LeaveEvent with
        // UserInfoWithAudiencesSrvRespData and RoomCloseEvent with UserInfoSrvRespData. In every
        // call below, the first argument is the data class and the second the event class.
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(AudienceSrvRespData::class.java, EnterEvent::class.java)
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(UserInfoWithAudiencesSrvRespData::class.java, LeaveEvent::class.java)
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(UserInfoSrvRespData::class.java, RoomCloseEvent::class.java)

        // Mic requests share data classes. For example, UserInfoWithRequestCountSrvRespData is
        // registered for RequestMicEvent, CancelMicRequestEvent and RejectMicRequestEvent, so a
        // change to that class affects all three events.
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(UserInfoWithRequestCountSrvRespData::class.java, tv.lorvenor.main.service.RequestMicEvent::class.java)
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(UserInfoWithRequestCountSrvRespData::class.java, tv.lorvenor.main.service.CancelMicRequestEvent::class.java)
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(AudienceWithRequestCountSrvRespData::class.java, tv.lorvenor.main.service.AcceptMicRequestEvent::class.java)
        // OpenMicEvent and CloseMicEvent both use OpenMicRespData. StopMicEvent, OwStopMicEvent
        // and AcceptOwInviteMicEvent below use AudienceSrvRespData, the same class EnterEvent
        // uses.
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(OpenMicRespData::class.java, tv.lorvenor.main.service.OpenMicEvent::class.java)
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(OpenMicRespData::class.java, tv.lorvenor.main.service.CloseMicEvent::class.java)
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(AudienceSrvRespData::class.java, tv.lorvenor.main.service.StopMicEvent::class.java)
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(AudienceSrvRespData::class.java, tv.lorvenor.main.service.OwStopMicEvent::class.java)
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(AudienceSrvRespData::class.java, tv.lorvenor.main.service.AcceptOwInviteMicEvent::class.java)
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(UserInfoWithRequestCountSrvRespData::class.java, tv.lorvenor.main.service.RejectMicRequestEvent::class.java)
        // RejectOwInviteMicEvent and OwInviteMicEvent reuse UserInfoSrvRespData, which
        // RoomCloseEvent also uses.
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(UserInfoSrvRespData::class.java, tv.lorvenor.main.service.RejectOwInviteMicEvent::class.java)
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(UserInfoSrvRespData::class.java, tv.lorvenor.main.service.OwInviteMicEvent::class.java)

        // In the singing setup group, each of these four events has its own data class, and
        // PubTimestampEvent pairs with PubTimestamp.
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(ReadySingRespData::class.java, ReadyToSingEvent::class.java)
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(PrepareToSingRespData::class.java, PrepareSingEvent::class.java)
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(RequestedSongChangedRespData::class.java, RequestedSongChangedEvent::class.java)
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(PubTimestamp::class.java, PubTimestampEvent::class.java)

        // Playback control, mode switching, gifts, song cuts, follows and the end of singing also
        // use one data class per event.
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(PauseSongRespData::class.java, PauseSongEvent::class.java)
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(ContinuePlaySongRespData::class.java, ContinuePlaySongEvent::class.java)
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(SingModeRespData::class.java, SwitchSingModeEvent::class.java)
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(UserSendGiftRespData::class.java, SendGiftEvent::class.java)
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(CutSongRespData::class.java, CutSongEvent::class.java)
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(KrFollowRespData::class.java, FollowedEvent::class.java)
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(EndSingRespData::class.java, EndSingEvent::class.java)
        // TakeSeatRespData is shared by TakeSeatEvent, LeaveSeatEvent and OwForceLeaveSeatEvent,
        // so all three seat changes carry the same fields.
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(TakeSeatRespData::class.java, TakeSeatEvent::class.java)
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(TakeSeatRespData::class.java, LeaveSeatEvent::class.java)
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(TakeSeatRespData::class.java, OwForceLeaveSeatEvent::class.java)
        // For seat locking and seat invitations, the invite, accept and reject events each have a
        // separate data class.
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(LockSeatRespData::class.java, LockOrUnlockSeatEvent::class.java)
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(OwInviteToSeatRespData::class.java, OwInviteToSeatEvent::class.java)
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(AcceptOwInviteToSeatRespData::class.java, AcceptOwInviteToSeatEvent::class.java)
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(RejectOwInviteToSeatRespData::class.java, RejectOwInviteToSeatEvent::class.java)

        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(InviteFollowRespData::class.java, InviteFollowEvent::class.java)
        // NotReadyToSingEvent is registered apart from ReadyToSingEvent and PrepareSingEvent and
        // has its own data class, NotReadyToSingRespData.
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(NotReadyToSingRespData::class.java, NotReadyToSingEvent::class.java)
    }
}
