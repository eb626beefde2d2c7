/*
 * Declares a Retrofit GET call that reports a singing request for an acpId, signed by default with
 * AuthManager's app token.
 */
package tv.lorvenor.record.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import tv.athena.auth.api.AuthManager

/**
 *    演唱统计上报
 */

interface StatisticApi {

    @GET("/lorvenor-singing/singing/request")
    fun singForStatistic(@Query("acpId") acpId: Long, @Query("sign") sign: String = AuthManager.getAppToken("")): Observable<Any>

}
