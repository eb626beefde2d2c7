/*
 * Reply of the match endpoint: the playing flag and preRid.
 */
package tv.lorvenor.melody.data

import android.support.annotation.Keep

@Keep
data class MatchResult(
        val playing: Boolean,
        val preRid: Long
)
