/*
 * Retrofit interface for the home screen's HTTP endpoints. Every call is a GET request that sends
 * its arguments as query parameters and returns its result as an RxJava Observable.
 */
package tv.lorvenor.homeui.home.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse
import tv.lorvenor.homeui.bean.melody.CurrentRoomInfoResult
import tv.lorvenor.homeui.home.apidata.BannerList
import tv.lorvenor.homeui.home.apidata.HomeHotSongListV2

interface HomeService {


    /**
     * The paths begin with a slash, so Retrofit resolves them against the host root instead of
     * appending them to a path in the base URL.
     */
    @GET("/lorvenor-config/banner/getBannerList")
    fun getBannerList(): Observable<BannerList>

    @GET("/lorvenor-home/listHotTab")
    fun listHotTab(@Query("offset") offset: Int,
                   @Query("limit") limit: Int): Observable<HomeHotSongListV2>

    @GET("/lorvenor-config/common/reportExpose")
    fun reportExpose(@Query("type") type: Int, @Query("ids") ids: String): Observable<Any>


    @GET("/lorvenor-singing/melody-race/getMyCurrentRoomInfo")
    fun getMyCurrentRoomInfo(@Query("sign") sign: String): Observable<ApiResponse<CurrentRoomInfoResult>>

    @GET("/lorvenor-singing/melody-race/leave")
    fun leave(@Query("sign") sign: String, @Query("rid") roomId: Long): Observable<ApiResponse<Any>>
}
