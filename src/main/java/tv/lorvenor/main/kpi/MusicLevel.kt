/*
 * An immutable @Keep value holding a level label, two ranges and a ratio.
 */
package tv.lorvenor.main.kpi

import android.support.annotation.Keep

@Keep
data class MusicLevel(val level: String, val similarRange: FloatRange, val ratio: Float,
                      val scoreRange: IntRange)
