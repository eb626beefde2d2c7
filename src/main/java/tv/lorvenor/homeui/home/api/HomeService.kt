package tv.lorvenor.homeui.home.api

import io.reactivex.w
import retrofit2.b.f
import retrofit2.b.t
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse
import tv.lorvenor.homeui.bean.melody.CurrentRoomInfoResult
import tv.lorvenor.homeui.home.apidata.BannerList
import tv.lorvenor.homeui.home.apidata.HomeHotSongListV2

/**
 * Home screen endpoints. Each method only declares a request path and its parameters, and returns
 * a w for the caller to use.
 */
interface HomeService {


    @f(a = "/lorvenor-config/banner/getBannerList")
    fun getBannerList(): w<BannerList>

    @f(a = "/lorvenor-home/listHotTab")
    fun listHotTab(@t(a = "offset") offset: Int,
                   @t(a = "limit") limit: Int): w<HomeHotSongListV2>

    /**
     * ids is one string, so the caller must join several ids into it first.
     */
    @f(a = "/lorvenor-config/common/reportExpose")
    fun reportExpose(@t(a = "type") type: Int, @t(a = "ids") ids: String): w<Any>


    /**
     * sign carries the app token that HomeRepository supplies on every call.
     */
    @f(a = "/lorvenor-singing/melody-race/getMyCurrentRoomInfo")
    fun getMyCurrentRoomInfo(@t(a = "sign") sign: String): w<ApiResponse<CurrentRoomInfoResult>>

    @f(a = "/lorvenor-singing/melody-race/leave")
    fun leave(@t(a = "sign") sign: String, @t(a = "rid") roomId: Long): w<ApiResponse<Any>>
}
