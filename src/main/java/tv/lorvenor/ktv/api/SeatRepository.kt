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
     * Seat calls are sent to the production or test base URL chosen by SeatEnvHost.
     */
    override val envHost: EnvHost get() {
        return SeatEnvHost()
    }

    override val apiClass: Class<SeatApi> get() {
        return SeatApi::class.java
    }

    /**
     * The sign is read through AuthManager on every call and never stored in this object, so a
     * token change reaches the next request without rebuilding the repository.
     */
    fun takeSeat(rid: Long, seatIndex: Int): Observable<ApiResponse<Any>> {
        return api.takeSeat(rid, seatIndex, AuthManager.getAppToken(""))
    }

    fun leaveSeat(rid: Long): Observable<ApiResponse<Any>> {
        return api.leaveSeat(rid, AuthManager.getAppToken(""))
    }

    /**
     * Locking and unlocking share this method; seatIndex names the seat in both cases.
     */
    fun lockOrUnlockSeat(rid: Long, lock: Boolean, seatIndex: Int): Observable<ApiResponse<Any>> {
        return api.lockOrUnlockSeat(rid, lock, seatIndex, AuthManager.getAppToken(""))
    }

    fun inviteToSeat(rid: Long, targetUid: Long): Observable<ApiResponse<Any>> {
        return api.inviteToSeat(rid, targetUid, AuthManager.getAppToken(""))
    }

    fun acceptInviteToSeat(rid: Long): Observable<ApiResponse<Any>> {
        return api.acceptInviteToSeat(rid, AuthManager.getAppToken(""))
    }

    /**
     * forceLeaveSeat and kick take the same arguments but reach different endpoints, so swapping
     * them changes what the server does to targetUid.
     */
    fun forceLeaveSeat(rid: Long, targetUid: Long): Observable<ApiResponse<Any>> {
        return api.forceLeaveSeat(rid, targetUid, AuthManager.getAppToken(""))
    }

    fun rejectInviteToSeat(rid: Long): Observable<ApiResponse<Any>> {
        return api.rejectInviteToSeat(rid, AuthManager.getAppToken(""))
    }

    fun kick(rid: Long, targetUid: Long): Observable<ApiResponse<Any>> {
        return api.kick(rid, targetUid, AuthManager.getAppToken(""))
    }

    fun openMic(rid: Long): Observable<ApiResponse<Any>> {
        return api.openMic(rid, AuthManager.getAppToken(""))
    }

    fun closeMic(rid: Long): Observable<ApiResponse<Any>> {
        return api.closeMic(rid, AuthManager.getAppToken(""))
    }
}
