/*
 * Axis binder for the HTTP service: each buildAxisPoint call creates a new HttpService.
 */
package tv.athena.http.api

import tv.athena.core.axis.AxisBinder
import tv.athena.http.HttpService

class `IHttpService$$AxisBinder` : AxisBinder<IHttpService> {
    override fun buildAxisPoint(c: Class<IHttpService>): IHttpService? {
        return HttpService()
    }
}
