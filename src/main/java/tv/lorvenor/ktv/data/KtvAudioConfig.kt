/*
 * Groups integer timing and size settings for audio timestamps and accompaniment or MV syncing.
 */
package tv.lorvenor.ktv.data

import android.support.annotation.Keep

@Keep
data class KtvAudioConfig(
    val sendTimestampFrequency: Int,
    val syncAccompanimentFrequency: Int,
    val syncAccompanimentMV: Int,
    val syncAudioMVFrequency: Int,
    val syncAudioMVGap: Int,
    val saveTimestampSize: Int
)
