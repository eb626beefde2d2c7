/*
 * Exposes the shared AuthConfigImpl singleton as the service config, so every caller sees the same
 * settings; destruction does nothing.
 */
package tv.athena.auth.impl

import tv.athena.annotations.TypeMarker
import tv.athena.auth.api.IAuthConfig
import tv.athena.auth.api.IAuthService
import tv.athena.core.service.ServiceLifecycle

@TypeMarker
class AuthServiceImpl : IAuthService, ServiceLifecycle {

    override fun getConfig(): IAuthConfig {
        return AuthConfigImpl
    }

    override fun onDestroy() {
    }

}
