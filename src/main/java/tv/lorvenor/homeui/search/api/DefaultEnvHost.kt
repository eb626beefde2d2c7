/*
 * Supplies the production and test base URLs from ServerUrls as the two hosts of an EnvHost.
 */
package tv.lorvenor.homeui.search.api

import tv.lorvenor.basesdk.kpi.basedatarepository.EnvHost
import tv.lorvenor.basesdk.kpi.config2.ServerUrls

class DefaultEnvHost : EnvHost {
    override fun productHost():String = ServerUrls.getProdBaseUrl()

    override fun developerHost(): String = ServerUrls.getTestBaseUrl()
}
