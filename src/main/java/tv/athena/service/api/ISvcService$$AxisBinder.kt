/*
 * Builds the ISvcService implementation: each call to buildAxisPoint returns a new
 * ServiceProvider.
 */
package tv.athena.service.api

import tv.athena.core.axis.AxisBinder
import tv.athena.service.impl.ServiceProvider

class `ISvcService$$AxisBinder` : AxisBinder<ISvcService> {
    override fun buildAxisPoint(c: Class<ISvcService>): ISvcService {
        return ServiceProvider()
    }
}
