/*
 * Ranking response envelope: status code, message and the Data page.
 */
package tv.lorvenor.melody.ranking.bean

import android.support.annotation.Keep

@Keep
data class MelodyRankingResult(val code: Int, val message: String, val data: Data)
