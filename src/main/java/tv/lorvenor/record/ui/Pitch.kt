/*
 * Holds one pitch segment from begin to end, with its pitch, drawn pitch, mutable draw coordinates
 * and highlighted sub-segments.
 */
package tv.lorvenor.record.ui

data class Pitch(val begin: Int, val end: Int, val pitch: Int, val drawPitch: Int) {
    /**
     * Because they are declared in the body, these fields and highLightList are left out of
     * equals, hashCode and copy; toString adds them by hand.
     */
    var drawStartX = 0f
    var drawStartY = 0f
    var drawStopX = 0f
    var drawStopY = 0f

    override fun toString(): String {
        return "Pitch(begin=$begin, end=$end, pitch=$pitch, drawPitch=$drawPitch, drawStartX=$drawStartX, drawStartY=$drawStartY, drawStopX=$drawStopX, drawStopY=$drawStopY, highLightList=$highLightList)"
    }

    val highLightList: ArrayList<HighLightPitch> = ArrayList()

    data class HighLightPitch(
            val drawStartX: Float,
            val drawStopX: Float,
            val drawStartY: Float,
            val drawStopY: Float)}
