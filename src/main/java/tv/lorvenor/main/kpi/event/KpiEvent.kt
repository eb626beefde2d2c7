package tv.lorvenor.main.kpi.event

import tv.athena.core.event.Event

/**
 * One KPI record sent as an Event; name, category, label and source may each be null.
 */
class KpiEvent(val timestamp: Long,
               val count: Int,
               val name: String?,
               val category: String?,
               val label: String?,
               val source: String?) : Event
