/*
 * Supplies the ISongDownloadService implementation to the axis framework, constructing a new
 * SongDownloadServiceImpl on each buildAxisPoint call.
 */
package tv.lorvenor.basesdk.kpi

import tv.athena.core.axis.AxisBinder
import tv.lorvenor.basesdk.serviceimpl.SongDownloadServiceImpl

class `ISongDownloadService$$AxisBinder` : AxisBinder<ISongDownloadService> {
    override fun buildAxisPoint(c: Class<ISongDownloadService>): ISongDownloadService {
        return SongDownloadServiceImpl()
    }
}
