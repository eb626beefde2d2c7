/*
 * Holds one Short value spanning beginTime to endTime.
 */
package tv.lorvenor.main.bean

data class PitchData(
    val beginTime: Long,
    val endTime: Long,
    val value: Short
)
