/*
 * Serves StatisticApi through BaseDataRepository, which is given the API interface class and a
 * host object that picks the production or test base URL from ServerUrls; fetchStatistic sends the
 * report.
 */
package tv.lorvenor.record.api

import io.reactivex.Observable
import tv.lorvenor.basesdk.kpi.basedatarepository.BaseDataRepository
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvHost
import tv.lorvenor.basesdk.kpi.config2.ServerUrls

/**
 *    演唱统计上报
 */

object StatisticRepository : BaseDataRepository<StatisticApi>() {

    override fun getApiClass(): Class<StatisticApi> {
        return StatisticApi::class.java
    }

    override fun getEnvHost(): EnvHost {
        return StatisticEnvHost()
    }

    /**
     * Leaves sign at its default, so the app token is read again on every call.
     */
    fun fetchStatistic(acpId: Long): Observable<Any> = api.singForStatistic(acpId = acpId)


    //  接口环境域名
    class StatisticEnvHost() : EnvHost {

        override fun productHost(): String {
            return ServerUrls.getProdBaseUrl()
        }

        override fun developerHost(): String {
            return ServerUrls.getTestBaseUrl()
        }

    }

}
