/*
 * Carries the room id returned by the queryLastMatch endpoint.
 */
package tv.lorvenor.melody.data

import android.support.annotation.Keep

@Keep
data class LastMatchResult(
    val rid: Long
)
