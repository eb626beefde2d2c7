/*
 * Immutable thresholds and ratios in which every field has a default, so an instance can be built
 * with any subset of values.
 */
package tv.lorvenor.utils

import android.support.annotation.Keep

@Keep
data class MvCatonConfig(
    val minCatonTimes: Int = 4,
    val minCatonTime: Int = 8000,
    val maxCatonTime: Int = 16000,
    val downloadSpeedRatio: Float = 0.5f,
    val defaultBitRatio: Int = 150
)
