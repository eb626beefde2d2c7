/*
 * Holds a closed float interval: contains includes both ends, and isValid requires max above min.
 */
package tv.lorvenor.main.kpi

import android.support.annotation.Keep

@Keep
data class FloatRange(val min: Float, val max: Float) {
    val diff get() = max - min
    fun contains(value: Float) = value >= min && value <= max
    fun isValid() = diff > 0
}
