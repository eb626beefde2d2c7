package tv.lorvenor.record.api

import io.reactivex.w
import retrofit2.b.f
import retrofit2.b.t
import tv.athena.auth.api.AuthManager

/**
 *    演唱统计上报
 */

interface StatisticApi {

    /**
     * Reports one singing session; the sign default reads the app token anew on each call.
     */
    @f(a = "/lorvenor-singing/singing/request")
    fun singForStatistic(@t(a = "acpId") acpId: Long, @t(a = "sign") sign: String = AuthManager.getAppToken("")): w<Any>

}
