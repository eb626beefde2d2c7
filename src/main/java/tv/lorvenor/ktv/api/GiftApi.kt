/*
 * Retrofit interface for gift and report calls: reading one or all of a user's gifts, querying a
 * room's flower limit, adding a free gift, sending a gift and reporting a user. Each call is a GET
 * whose arguments become query parameters. The two gift-reading calls carry no sign token, while
 * the room and report calls do.
 */
package tv.lorvenor.ktv.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse
import tv.lorvenor.ktv.data.AddFreeGiftData
import tv.lorvenor.ktv.data.AllGiftsRequestScore
import tv.lorvenor.ktv.data.FlowerLimitData
import tv.lorvenor.ktv.data.GiftRequestScore
import tv.lorvenor.ktv.data.ReportScore

interface GiftApi {

    //礼物相关
    @GET("/lorvenor-gift/gift/getUserAllGift")
    fun getUserAllGifts(@Query("uid") uid: Long): Observable<AllGiftsRequestScore>

    @GET("/lorvenor-singing/ktv-room/getFlowerLimit")
    fun getFlowerLimit(@Query("rid") rid: Long, @Query("sign") sign: String): Observable<ApiResponse<FlowerLimitData>>

    @GET("/lorvenor-singing/ktv-room/addFreeGift")
    fun addFreeGift(@Query("rid") rid: Long, @Query("sign") sign: String): Observable<ApiResponse<AddFreeGiftData>>

    /**
     * The reply body is typed Any, so callers get no typed payload, only the ApiResponse wrapper.
     */
    @GET("/lorvenor-singing/ktv-room/sendGift")
    fun sendGift(@Query("rid") rid: Long, @Query("targetUid") target: Long, @Query("giftId") giftId: Int, @Query("giftAmount") amount: Int, @Query("sign") token: String): Observable<ApiResponse<Any>>

    @GET("/lorvenor-gift/gift/getUserGift")
    fun getUserGift(@Query("uid") uid: Long, @Query("giftId") giftId: Int): Observable<GiftRequestScore>

    /**
     * Returns a ReportScore directly, with no ApiResponse wrapper.
     */
    @GET("/lorvenor-singing/ktv-room-list/reportUser")
    fun reportUser(@Query("target") target: Long, @Query("reason") reason: String, @Query("sign") token: String): Observable<ReportScore>
}
