/*
 * Response wrapper holding a status code, message and a GiftData payload.
 */
package tv.lorvenor.ktv.data

import android.support.annotation.Keep

@Keep
data class AllGiftsRequestScore(val code: Int, val message: String, val data: GiftData)
