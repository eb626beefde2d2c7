/*
 * Retrofit service interface that requests user info for a target uid, returned as an RxJava
 * Observable of ApiResponse.
 */
package tv.lorvenor.basesdk.kpi.basedatarepository

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

import tv.lorvenor.basesdk.kpi.basedatarepository.data.UserInfoData

/**
 * 获取服务端的用户信息
 */
interface LorvenorCommonApi {

    /**
     * The leading slash makes Retrofit resolve this path against the host root, discarding any
     * path in the base URL.
     */
    @GET("/lorvenor-user/getUserInfo")
    fun queryUserInfo(@Query("sign") sign:String,
                      @Query("target") uid:Long): Observable<ApiResponse<UserInfoData>>

}
