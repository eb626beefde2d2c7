/*
 * Pairs a follow status code with a receive count, kept by @Keep.
 */
package tv.lorvenor.main.bean

import android.support.annotation.Keep

@Keep
data class FollowAndGiftStatus(
    var followStatus: Int,
    var receiveCount: Int
)
