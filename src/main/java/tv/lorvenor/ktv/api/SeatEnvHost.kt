/*
 * Gives seat requests their production and test base URLs from ServerUrls as an EnvHost.
 */
package tv.lorvenor.ktv.api

import tv.lorvenor.basesdk.kpi.basedatarepository.EnvHost
import tv.lorvenor.basesdk.kpi.config2.ServerUrls

class SeatEnvHost : EnvHost {

    override fun productHost(): String {
        return ServerUrls.getProdBaseUrl()
    }

    override fun developerHost(): String {
        return ServerUrls.getTestBaseUrl()
    }
}
