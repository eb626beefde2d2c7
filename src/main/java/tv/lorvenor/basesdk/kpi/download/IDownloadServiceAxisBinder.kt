/*
 * Implements AxisBinder so that IDownloadService is bound to DownloadService.
 */
package tv.lorvenor.basesdk.kpi.download

import tv.athena.core.axis.AxisBinder
import tv.lorvenor.basesdk.serviceimpl.DownloadService

class `IDownloadService$$AxisBinder` : AxisBinder<IDownloadService> {

    /**
     * Ignores clazz and constructs a new DownloadService on every call.
     */
    override fun buildAxisPoint(clazz: Class<IDownloadService>): IDownloadService = DownloadService()
}
