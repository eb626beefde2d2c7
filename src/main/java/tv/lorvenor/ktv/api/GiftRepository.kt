/*
 * Singleton repository that points BaseDataRepository at the ServerUrls production and test hosts
 * and forwards each call unchanged to GiftApi. Unlike the audience and KTV repositories, it never
 * reads a token itself. Callers of getFlowerLimit, addFreeGift, sendGift and reportUser must pass
 * the sign token, and the two gift-reading calls send none.
 */
package tv.lorvenor.ktv.api

import io.reactivex.Observable
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse
import tv.lorvenor.basesdk.kpi.basedatarepository.BaseDataRepository
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvHost
import tv.lorvenor.basesdk.kpi.config2.ServerUrls
import tv.lorvenor.ktv.data.AddFreeGiftData
import tv.lorvenor.ktv.data.AllGiftsRequestScore
import tv.lorvenor.ktv.data.FlowerLimitData
import tv.lorvenor.ktv.data.GiftRequestScore
import tv.lorvenor.ktv.data.ReportScore

object GiftRepository : BaseDataRepository<GiftApi>() {

    override fun getEnvHost(): EnvHost = object : EnvHost {
        override fun productHost(): String = ServerUrls.getProdBaseUrl()
        override fun developerHost(): String = ServerUrls.getTestBaseUrl()
    }

    override fun getApiClass(): Class<GiftApi> = GiftApi::class.java

    fun getUserAllGifts(uid: Long): Observable<AllGiftsRequestScore> {
        return getApi().getUserAllGifts(uid)
    }

    fun getFlowerLimit(rid: Long, token: String): Observable<ApiResponse<FlowerLimitData>> {
        return getApi().getFlowerLimit(rid, token)
    }

    fun addFreeGift(rid: Long, token: String): Observable<ApiResponse<AddFreeGiftData>> {
        return getApi().addFreeGift(rid, token)
    }

    /**
     * Arguments keep the GiftApi order rid, target, giftId, amount, token; swapping two Long or
     * two Int arguments still compiles but sends the values under the wrong query names.
     */
    fun sendGift(rid: Long, target: Long, giftId: Int, amount: Int, token: String): Observable<ApiResponse<Any>> {
        return getApi().sendGift(rid, target, giftId, amount, token)
    }


    fun reportUser(target: Long, reason: String, token: String): Observable<ReportScore> {
        return getApi().reportUser(target, reason, token)
    }

    /**
     * Takes a uid and giftId only, with no token, like getUserAllGifts.
     */
    fun getUserGift(uid: Long, giftId: Int): Observable<GiftRequestScore> {
        return getApi().getUserGift(uid, giftId)
    }
}
