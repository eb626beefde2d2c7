/*
 * Pairs a url with its DownloadFileInfo as a mutable data-class Event.
 */
package tv.lorvenor.basesdk.kpi.download

import tv.athena.core.event.Event

data class DownloadFinishEvent(var url: String, var fileInfo: DownloadFileInfo) : Event
