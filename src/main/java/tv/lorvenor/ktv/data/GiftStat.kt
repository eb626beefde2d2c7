/*
 * Counts of one gift received and sent, keyed by its id.
 */
package tv.lorvenor.ktv.data

import android.support.annotation.Keep

@Keep
data class GiftStat(
    val giftId: Int,
    val receiveCount: Int,
    val sendCount: Int
)
