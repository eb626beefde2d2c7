/*
 * Singleton repository bound to EmptyApi that supplies only the ServerUrls production and test
 * hosts and the interface class, with no request methods of its own.
 */
package tv.lorvenor.ktv.api

import tv.lorvenor.basesdk.kpi.basedatarepository.BaseDataRepository
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvHost
import tv.lorvenor.basesdk.kpi.config2.ServerUrls

object EmptyRepository : BaseDataRepository<EmptyApi>() {

    override fun getEnvHost(): EnvHost = object : EnvHost {
        override fun productHost(): String = ServerUrls.getProdBaseUrl()
        override fun developerHost(): String = ServerUrls.getTestBaseUrl()
    }

    override fun getApiClass(): Class<EmptyApi> = EmptyApi::class.java

}
