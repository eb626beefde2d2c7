/*
 * Singleton data source for the home screen, where each public method forwards to one HomeService
 * endpoint on the inherited api and returns its RxJava Observable unchanged. Subscribing and
 * threading are left to callers. The two room calls attach the app token from AuthManager as the
 * sign parameter. HostConfig supplies the production and test base URLs.
 */
package tv.lorvenor.homeui.home.api

import io.reactivex.Observable
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse
import tv.lorvenor.basesdk.kpi.basedatarepository.BaseDataRepository
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvHost
import tv.lorvenor.basesdk.kpi.config2.ServerUrls
import tv.athena.auth.api.AuthManager
import tv.lorvenor.homeui.bean.melody.CurrentRoomInfoResult
import tv.lorvenor.homeui.home.apidata.BannerList
import tv.lorvenor.homeui.home.apidata.HomeHotSongListV2

object HomeRepository : BaseDataRepository<HomeService>() {

    override fun getEnvHost(): EnvHost = HostConfig()

    override fun getApiClass(): Class<HomeService> = HomeService::class.java

    fun fetchBannerList(): Observable<BannerList> = api.getBannerList()

    fun fetchHotSongList(offset: Int, limit: Int): Observable<HomeHotSongListV2> = api.listHotTab(offset, limit)

    fun reportExpose(type: Int, ids: String): Observable<Any> = api.reportExpose(type, ids)

    fun fetchCurrentRoomInfo(): Observable<ApiResponse<CurrentRoomInfoResult>> = api.getMyCurrentRoomInfo(AuthManager.getAppToken(""))

    fun leaveRoom(rid: Long): Observable<ApiResponse<Any>> = api.leave(AuthManager.getAppToken(""), rid)

    /**
     * Each call reads the URL from ServerUrls afresh instead of caching it.
     */
    class HostConfig : EnvHost {
        override fun productHost(): String {
            return ServerUrls.getProdBaseUrl()
        }

        override fun developerHost(): String {
            return ServerUrls.getTestBaseUrl()
        }
    }
}
