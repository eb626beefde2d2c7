/*
 * Summarizes duration, user count and an optional list of per-gift GiftStat entries.
 */
package tv.lorvenor.ktv.data

import android.support.annotation.Keep

import java.util.ArrayList

@Keep
data class KtvRoomPerformance(
    val duration: Long,
    val giftStats: ArrayList<GiftStat>?,
    val numOfUsers: Int
)
