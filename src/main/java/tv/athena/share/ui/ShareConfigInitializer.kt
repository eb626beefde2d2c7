/*
 * Runs as an InitTask that looks up IShareService and, when one is found, fetches its share config
 * and calls isEnabled() on it, discarding the result.
 */
package tv.athena.share.ui

import tv.athena.core.service.locator.ServiceLocator
import tv.athena.core.init.InitTask
import tv.athena.share.api.IShareService

open class ShareConfigInitializer : InitTask {

    override fun run() {
        val shareService = ServiceLocator.getService(IShareService::class.java)
        if (shareService != null) {
            //初始化ShareConfig
            val config = shareService.getShareConfig()
            config?.isEnabled()
        }
    }

}
