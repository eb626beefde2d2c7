/*
 * Immutable gift id and amount pair; @Keep preserves it through code shrinking.
 */
package tv.lorvenor.ktv.data

import android.support.annotation.Keep

@Keep
data class AddFreeGiftData(val giftId:Int,val amount:Int)
