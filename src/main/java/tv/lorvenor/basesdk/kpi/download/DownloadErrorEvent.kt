/*
 * Bundles a url, a nullable Throwable and an integer code into a mutable data-class Event.
 */
package tv.lorvenor.basesdk.kpi.download

import tv.athena.core.event.Event

data class DownloadErrorEvent(var url: String, var error: Throwable?, var code: Int) : Event
