package tv.lorvenor.ktv.api

import io.reactivex.w
import retrofit2.b.f
import retrofit2.b.t
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse

/**
 * Seat, invite, kick and mic endpoints of a KTV room. Every call carries the room id rid and a
 * sign value, and the response body is typed only as Any.
 */
interface SeatApi {

    @f(a = "/lorvenor-singing/ktv-room/takeSeat")
    fun takeSeat(@t(a = "rid") rid: Long, @t(a = "seatIndex") seatIndex: Int, @t(a = "sign") sign: String): w<ApiResponse<Any>>

    @f(a = "/lorvenor-singing/ktv-room/leaveSeat")
    fun leaveSeat(@t(a = "rid") rid: Long, @t(a = "sign") sign: String): w<ApiResponse<Any>>

    /**
     * One endpoint covers both actions: the lock flag picks locking or unlocking of the seat at
     * seatIndex.
     */
    @f(a = "/lorvenor-singing/ktv-room/lockOrUnlockSeat")
    fun lockOrUnlockSeat(@t(a = "rid") rid: Long, @t(a = "lock") lock: Boolean, @t(a = "seatIndex") seatIndex: Int, @t(a = "sign") sign: String): w<ApiResponse<Any>>

    /**
     * Invite, force-leave and kick name a targetUid, while accept and reject take only rid and
     * sign.
     */
    @f(a = "/lorvenor-singing/ktv-room/owInviteToSeat")
    fun inviteToSeat(@t(a = "rid") rid: Long, @t(a = "targetUid") targetUid: Long, @t(a = "sign") sign: String): w<ApiResponse<Any>>

    @f(a = "/lorvenor-singing/ktv-room/acceptOwInviteToSeat")
    fun acceptInviteToSeat(@t(a = "rid") rid: Long, @t(a = "sign") sign: String): w<ApiResponse<Any>>

    @f(a = "/lorvenor-singing/ktv-room/owForceLeaveSeat")
    fun forceLeaveSeat(@t(a = "rid") rid: Long, @t(a = "targetUid") targetUid: Long, @t(a = "sign") sign: String): w<ApiResponse<Any>>

    @f(a = "/lorvenor-singing/ktv-room/rejectOwInviteToSeat")
    fun rejectInviteToSeat(@t(a = "rid") rid: Long, @t(a = "sign") sign: String): w<ApiResponse<Any>>

    @f(a = "/lorvenor-singing/ktv-room/kick")
    fun kick(@t(a = "rid") rid: Long, @t(a = "targetUid") targetUid: Long, @t(a = "sign") sign: String): w<ApiResponse<Any>>

    @f(a = "/lorvenor-singing/ktv-room/openMic")
    fun openMic(@t(a = "rid") rid: Long, @t(a = "sign") sign: String): w<ApiResponse<Any>>

    @f(a = "/lorvenor-singing/ktv-room/closeMic")
    fun closeMic(@t(a = "rid") rid: Long, @t(a = "sign") sign: String): w<ApiResponse<Any>>
}
