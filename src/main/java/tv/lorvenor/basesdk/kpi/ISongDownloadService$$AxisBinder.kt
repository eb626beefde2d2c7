package tv.lorvenor.basesdk.kpi

import tv.athena.core.a.d
import tv.lorvenor.basesdk.serviceimpl.SongDownloadServiceImpl

class `ISongDownloadService$$AxisBinder` : d<ISongDownloadService> {
    /**
     * Ignores the Class argument and builds a new SongDownloadServiceImpl on every call.
     */
    override fun buildAxisPoint(c: Class<ISongDownloadService>): ISongDownloadService {
        return SongDownloadServiceImpl()
    }
}
