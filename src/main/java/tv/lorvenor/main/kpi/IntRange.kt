/*
 * Holds an inclusive min–max integer range, kept by @Keep, with membership, width and validity
 * checks.
 */
package tv.lorvenor.main.kpi

import android.support.annotation.Keep

@Keep
data class IntRange(val min: Int, val max: Int) {

    val diff: Int
        get() {
            val diff = max - min
            // The width never drops below 1: min 5 and max 5 give 1, and so do min 5 and max 3.
            return if (diff <= 0) {
                1
            } else {
                diff
            }
        }

    fun contains(value: Int): Boolean {
        return min <= value && max >= value
    }

    fun isValid(): Boolean {
        return max > min
    }

}
