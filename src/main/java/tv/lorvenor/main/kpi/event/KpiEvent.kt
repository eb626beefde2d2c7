package tv.lorvenor.main.kpi.event

import tv.athena.core.event.Event

/**
 * A KTV room status sent as an Event; title, content, coverUrl and avatarUrl may each be null.
 */
class KpiEvent(val roomId: Long,
               val status: Int,
               val title: String?,
               val content: String?,
               val coverUrl: String?,
               val avatarUrl: String?) : Event
