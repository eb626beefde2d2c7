/*
 * Carries an Int part type, mvId, three urls, a nullable Throwable and a code as a mutable Event.
 */
package tv.lorvenor.basesdk.kpi.download

import tv.athena.core.event.Event

data class MvDownloadErrorEvent(
    @MvDownloadPartType var mvDownloadPartType: Int,
    var mvId: Long,
    var videoUrl: String,
    var acpAudioUrl: String,
    var oriSongAudioUrl: String,
    var error: Throwable?,
    var code: Int,
) : Event
