/*
 * Maps IMvDownloadService to MvDownloadServiceImpl: every buildAxisPoint call constructs a new
 * instance, ignoring clazz.
 */
package tv.lorvenor.basesdk.kpi

import tv.athena.core.axis.AxisBinder
import tv.lorvenor.basesdk.serviceimpl.MvDownloadServiceImpl

class `IMvDownloadService$$AxisBinder`: AxisBinder<IMvDownloadService> {
    override fun buildAxisPoint(clazz: Class<IMvDownloadService>): IMvDownloadService {
        return MvDownloadServiceImpl()
    }
}
