/*
 * Response envelope pairing a status code and message with a suggestion result.
 */
package tv.lorvenor.homeui.search.viewmodel

import android.support.annotation.Keep

@Keep
data class WordsEntity(
        val code: Int,
        val message: String,
        val data: WordResult
)
