/*
 * Pairs a url with a DownloadFileInfo, whose fields are read-only, as a mutable data-class Event.
 */
package tv.lorvenor.basesdk.kpi.download

import tv.athena.core.event.Event

data class DownloadProgressEvent(var url: String, var fileInfo: DownloadFileInfo) : Event
