/*
 * Event pairing a tips type with a seek value, implementing the framework's Event interface.
 */
package tv.lorvenor.lyric

import tv.athena.core.event.Event

data class ShowTipsEvent(
        @ShowTipsMarker val type: Int,
        val seek: Int
) : Event {
    companion object

    @Retention(AnnotationRetention.SOURCE)
    annotation class ShowTipsMarker

}
