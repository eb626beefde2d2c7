/*
 * Response wrapper with code, message and data, whose list property turns accompaniments into Song
 * objects.
 */
package tv.lorvenor.homeui.song.viewmodel

import android.support.annotation.Keep
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.basesdk.kpi.ISongDownloadService
import tv.lorvenor.main.bean.HomeAccompanimentInfo

@Keep
data class SongsEntity(val code: Int, val message: String, val data: SongList) {

    /**
     * Computed again on every read. Each read syncs a non-empty list with the optional download
     * service and builds new Song instances.
     */
    val list: List<Song>
        get() = data.accompaniments.also {
            if (it.isNotEmpty()) {
                ServiceLocator.getOptionalService(ISongDownloadService::class.java)?.let { addAcpService ->
                    addAcpService.syncAcpStatus(it)
                }
            }
        }.map {
            Song(it)
        }
}
