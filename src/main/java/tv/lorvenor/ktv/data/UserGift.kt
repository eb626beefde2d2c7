/*
 * Records a user's gift id and count, plus the totals received and successfully sent.
 */
package tv.lorvenor.ktv.data

import android.support.annotation.Keep

@Keep
data class UserGift(val uid: Long,
                    val giftId: Int,
                    val giftCount: Int,
                    /** 被赠送总数 */
                    val receiveCount: Int,
                    /** 赠送成功总数 */
                    val sentCount: Int
)
