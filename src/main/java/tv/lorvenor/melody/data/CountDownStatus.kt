/*
 * Pairs a stage Status with the time left in that stage.
 */
package tv.lorvenor.melody.data

import android.support.annotation.Keep
import tv.lorvenor.homeui.bean.melody.Status

@Keep
data class CountDownStatus(
        val stageId: Status,
        val remainingTime: Long //剩余时间
)
