/*
 * Serves the shared ServiceConfig singleton as this service's configuration; release does nothing.
 */
package tv.athena.service.impl

import tv.athena.annotations.TypeMarker
import tv.athena.core.api.CoreApi
import tv.athena.service.api.ISvcConfig
import tv.athena.service.api.ISvcService

@TypeMarker
class ServiceProvider() : CoreApi, ISvcService {

    override fun release() {

    }

    override fun getConfig(): ISvcConfig {
        return ServiceConfig
    }
}
