/*
 * Entry point managed by the service lifecycle; getConfig always returns the shared
 * ThirdPartyConfig object and release does nothing.
 */
package tv.athena.thirdparty.impl

import tv.athena.annotations.TypeMarker
import tv.athena.core.lifecycle.ServiceLifecycle
import tv.athena.thirdparty.api.IThirdPartyConfig
import tv.athena.thirdparty.api.IThirdPartyService

/**
 * 实现类
 *
 */
@TypeMarker
class ThirdPartyService : ServiceLifecycle, IThirdPartyService {

    override fun release() {
    }

    override fun getConfig(): IThirdPartyConfig {
        return ThirdPartyConfig
    }
}
