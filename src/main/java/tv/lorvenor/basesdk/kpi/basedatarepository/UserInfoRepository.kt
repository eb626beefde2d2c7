/*
 * Singleton repository that builds LorvenorCommonApi against ServerUrls' production or test base
 * URL. It exposes a user info request signed with the app token. Because it is an object, its
 * registration with EnvChangeDispatcher happens once, on first access.
 */
package tv.lorvenor.basesdk.kpi.basedatarepository

import io.reactivex.Observable

import tv.athena.auth.api.AuthManager
import tv.lorvenor.basesdk.kpi.basedatarepository.data.UserInfoData
import tv.lorvenor.basesdk.kpi.config2.ServerUrls

/**
 * 提供用户信息相关的api服务
 */
object UserInfoRepository : BaseDataRepository<LorvenorCommonApi>() {

    private class DefaultEnvHost : EnvHost {
        override fun productHost(): String = ServerUrls.getProdBaseUrl()
        override fun developerHost(): String = ServerUrls.getTestBaseUrl()
    }

    /**
     * Returns a new stateless DefaultEnvHost, so the call works from the base class init before
     * this object's own initialisation.
     */
    override fun getEnvHost(): EnvHost = DefaultEnvHost()

    override fun getApiClass(): Class<LorvenorCommonApi> = LorvenorCommonApi::class.java

    /**
     * 获取根据uid获取用户详细信息
     * @param target 目标用户uid
     */
    fun fetchUserInfo(target: Long): Observable<ApiResponse<UserInfoData>> =
        getApi().queryUserInfo(AuthManager.getAppToken(""), target)

}
