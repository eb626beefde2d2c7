/*
 * Declares a Retrofit interface of GET endpoints for seat, invite, kick and microphone actions in
 * a KTV room. Every method sends the room id as rid and a sign query value, and returns an
 * Observable of ApiResponse<Any>, so callers get no typed payload. SeatRepository builds this
 * interface and fills in sign, so callers do not supply it themselves.
 */
package tv.lorvenor.ktv.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse

interface SeatApi {

    @GET("/lorvenor-singing/ktv-room/takeSeat")
    fun takeSeat(@Query("rid") rid: Long, @Query("seatIndex") seatIndex: Int, @Query("sign") sign: String): Observable<ApiResponse<Any>>

    /**
     * Sends no seatIndex, so the seat to leave is not named in the request.
     */
    @GET("/lorvenor-singing/ktv-room/leaveSeat")
    fun leaveSeat(@Query("rid") rid: Long, @Query("sign") sign: String): Observable<ApiResponse<Any>>

    /**
     * Both locking and unlocking use this one endpoint; the Boolean lock is sent as the query
     * value true or false.
     */
    @GET("/lorvenor-singing/ktv-room/lockOrUnlockSeat")
    fun lockOrUnlockSeat(@Query("rid") rid: Long, @Query("lock") lock: Boolean, @Query("seatIndex") seatIndex: Int, @Query("sign") sign: String): Observable<ApiResponse<Any>>

    /**
     * Only the invite names the invited user through targetUid.
     */
    @GET("/lorvenor-singing/ktv-room/owInviteToSeat")
    fun inviteToSeat(@Query("rid") rid: Long, @Query("targetUid") targetUid: Long, @Query("sign") sign: String): Observable<ApiResponse<Any>>

    /**
     * Sends only rid and sign, with no uid or seat, and the same holds for rejectInviteToSeat.
     */
    @GET("/lorvenor-singing/ktv-room/acceptOwInviteToSeat")
    fun acceptInviteToSeat(@Query("rid") rid: Long, @Query("sign") sign: String): Observable<ApiResponse<Any>>

    /**
     * Like kick, this acts on another user given by targetUid, not on the caller.
     */
    @GET("/lorvenor-singing/ktv-room/owForceLeaveSeat")
    fun forceLeaveSeat(@Query("rid") rid: Long, @Query("targetUid") targetUid: Long, @Query("sign") sign: String): Observable<ApiResponse<Any>>

    @GET("/lorvenor-singing/ktv-room/rejectOwInviteToSeat")
    fun rejectInviteToSeat(@Query("rid") rid: Long, @Query("sign") sign: String): Observable<ApiResponse<Any>>

    @GET("/lorvenor-singing/ktv-room/kick")
    fun kick(@Query("rid") rid: Long, @Query("targetUid") targetUid: Long, @Query("sign") sign: String): Observable<ApiResponse<Any>>

    @GET("/lorvenor-singing/ktv-room/openMic")
    fun openMic(@Query("rid") rid: Long, @Query("sign") sign: String): Observable<ApiResponse<Any>>

    @GET("/lorvenor-singing/ktv-room/closeMic")
    fun closeMic(@Query("rid") rid: Long, @Query("sign") sign: String): Observable<ApiResponse<Any>>
}
