/*
 * Reply of the rob endpoint, which holds only the succ flag.
 */
package tv.lorvenor.melody.data

import android.support.annotation.Keep

@Keep
data class RobSongResult(
    val succ: Boolean
)
