/*
 * Has the same part type, mvId and three urls as MvDownloadErrorEvent, but carries a
 * DownloadFileInfo instead of a cause and code.
 */
package tv.lorvenor.basesdk.kpi.download

import tv.athena.core.event.Event

data class MvDownloadProgressEvent(
    @MvDownloadPartType var mvDownloadPartType: Int,
    var mvId: Long,
    var videoUrl: String,
    var acpAudioUrl: String,
    var oriSongAudioUrl: String,
    var fileInfo: DownloadFileInfo,
) : Event
