/*
 * Exposes SeatApi through BaseDataRepository, which creates the API from getApiClass and
 * getEnvHost. Each method passes its arguments through unchanged, adds the token as sign in the
 * last position, and returns the Observable from the API as it is. No threading, retry or error
 * mapping is added here.
 */
package tv.lorvenor.ktv.api

import io.reactivex.Observable
import tv.athena.auth.api.AuthManager
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse
import tv.lorvenor.basesdk.kpi.basedatarepository.BaseDataRepository
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvHost

/**
 * Seat operations of a KTV room; every request is signed with the current app token.
 */
object SeatRepository : BaseDataRepository<SeatApi>() {

    /**
     * Returns a new SeatEnvHost on each call; the host keeps no state, so any instance gives the
     * same URLs.
     */
    override fun getEnvHost(): EnvHost {
        return SeatEnvHost()
    }

    override fun getApiClass(): Class<SeatApi> {
        return SeatApi::class.java
    }

    fun takeSeat(rid: Long, seatIndex: Int): Observable<ApiResponse<Any>> {
        // The token is read on every call and never cached, so each request carries the token that
        // is current when its Observable is built.
        return getApi().takeSeat(rid, seatIndex, AuthManager.getAppToken(""))
    }

    fun leaveSeat(rid: Long): Observable<ApiResponse<Any>> {
        return getApi().leaveSeat(rid, AuthManager.getAppToken(""))
    }

    /**
     * lock picks the action and seatIndex picks the seat; both travel to the single
     * lockOrUnlockSeat endpoint.
     */
    fun lockOrUnlockSeat(rid: Long, lock: Boolean, seatIndex: Int): Observable<ApiResponse<Any>> {
        return getApi().lockOrUnlockSeat(rid, lock, seatIndex, AuthManager.getAppToken(""))
    }

    /**
     * targetUid is the user being invited; the invitee then answers with acceptInviteToSeat or
     * rejectInviteToSeat, each with only the rid.
     */
    fun inviteToSeat(rid: Long, targetUid: Long): Observable<ApiResponse<Any>> {
        return getApi().inviteToSeat(rid, targetUid, AuthManager.getAppToken(""))
    }

    fun acceptInviteToSeat(rid: Long): Observable<ApiResponse<Any>> {
        return getApi().acceptInviteToSeat(rid, AuthManager.getAppToken(""))
    }

    /**
     * targetUid names the user removed from a seat, while kick below takes the same arguments but
     * calls a different endpoint.
     */
    fun forceLeaveSeat(rid: Long, targetUid: Long): Observable<ApiResponse<Any>> {
        return getApi().forceLeaveSeat(rid, targetUid, AuthManager.getAppToken(""))
    }

    fun rejectInviteToSeat(rid: Long): Observable<ApiResponse<Any>> {
        return getApi().rejectInviteToSeat(rid, AuthManager.getAppToken(""))
    }

    fun kick(rid: Long, targetUid: Long): Observable<ApiResponse<Any>> {
        return getApi().kick(rid, targetUid, AuthManager.getAppToken(""))
    }

    /**
     * openMic and closeMic take only the room id and carry no seat or target user.
     */
    fun openMic(rid: Long): Observable<ApiResponse<Any>> {
        return getApi().openMic(rid, AuthManager.getAppToken(""))
    }

    fun closeMic(rid: Long): Observable<ApiResponse<Any>> {
        return getApi().closeMic(rid, AuthManager.getAppToken(""))
    }
}
