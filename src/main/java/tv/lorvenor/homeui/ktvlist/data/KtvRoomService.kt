/*
 * Declares the Retrofit GET endpoints for KTV rooms, each returning an RxJava Observable. Paths
 * are absolute, so they resolve against the host root rather than any path in the base URL. All
 * values go as query strings. Most calls carry the token as sign.
 */
package tv.lorvenor.homeui.ktvlist.data

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse

/**
 * Des: lorvenor-singing/ktv-room
 */
interface KtvRoomService {
    /**
     * 查询是否允许创建房间
     */
    @GET("/lorvenor-singing/ktv-room-list/queryAccess")
    fun queryAccess(@Query("sign") sign: String): Observable<CreateLimit>

    /**
     * 关注的 ktv 房间列表
     */
    @GET("/lorvenor-singing/ktv-room-list/listFollowRooms")
    fun listFollowRooms(
            @Query("sign") sign: String,
            @Query("offset") offset: Int,
            @Query("limit") limit: Int
    ): Observable<KtvFolloeResult>

    /**
     * Paged room list. offset and limit select the window, and the response's hasNext shows
     * whether another page follows.
     */
    @GET("/lorvenor-singing/ktv-room-list/listRooms")
    fun listRooms(
            @Query("sign") sign: String,
            @Query("offset") offset: Int,
            @Query("limit") limit: Int,
            @Query("from") from: Int
    ): Observable<KtvListResult>

    /**
     * 创建房间接口
     */
    @GET("/lorvenor-singing/ktv-room/create")
    fun createRoom(
            @Query("sign") sign: String,
            @Query("name") name: String,
            @Query("type") type: String
    ): Observable<CreateRoomResult>

    /**
     * 曝光
     */
    @GET("/lorvenor-singing/ktv-room-list/exposureRooms")
    fun exposureRooms(@Query("rids") rids: String): Observable<Any>

    /**
     * Unlike most calls here, this one wraps its body in ApiResponse.
     */
    @GET("/lorvenor-singing/ktv-room-list/clearSeconds")
    fun clearSeconds(@Query("sign") sign: String): Observable<ApiResponse<Any>>
}
