package tv.lorvenor.ktv.api

import io.reactivex.w
import retrofit2.b.f
import retrofit2.b.t
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse
import tv.lorvenor.ktv.data.AddFreeGiftData
import tv.lorvenor.ktv.data.AllGiftsRequestScore
import tv.lorvenor.ktv.data.FlowerLimitData
import tv.lorvenor.ktv.data.GiftRequestScore
import tv.lorvenor.ktv.data.ReportScore

/**
 * Unlike KtvApi, sign is the last query parameter here. The two getUser calls send no sign at all.
 */
interface GiftApi {

    //礼物相关
    @f(a = "/lorvenor-gift/gift/getUserAllGift")
    fun getUserAllGifts(@t(a = "uid") uid: Long): w<AllGiftsRequestScore>

    /**
     * Flower limit for a room. Callers pass the token themselves.
     */
    @f(a = "/lorvenor-singing/ktv-room/getFlowerLimit")
    fun getFlowerLimit(@t(a = "rid") rid: Long, @t(a = "sign") sign: String): w<ApiResponse<FlowerLimitData>>

    @f(a = "/lorvenor-singing/ktv-room/addFreeGift")
    fun addFreeGift(@t(a = "rid") rid: Long, @t(a = "sign") sign: String): w<ApiResponse<AddFreeGiftData>>

    /**
     * Sends amount units of giftId from the current user to targetUid in room rid.
     */
    @f(a = "/lorvenor-singing/ktv-room/sendGift")
    fun sendGift(@t(a = "rid") rid: Long, @t(a = "targetUid") target: Long, @t(a = "giftId") giftId: Int, @t(a = "giftAmount") amount: Int, @t(a = "sign") token: String): w<ApiResponse<Any>>

    /**
     * Same host family as getUserAllGifts, but for one giftId.
     */
    @f(a = "/lorvenor-gift/gift/getUserGift")
    fun getUserGift(@t(a = "uid") uid: Long, @t(a = "giftId") giftId: Int): w<GiftRequestScore>

    /**
     * Reports a user by target uid with a free-text reason.
     */
    @f(a = "/lorvenor-singing/ktv-room-list/reportUser")
    fun reportUser(@t(a = "target") target: Long, @t(a = "reason") reason: String, @t(a = "sign") token: String): w<ReportScore>
}
