/*
 * Pairs the player who sang with whether that singing succeeded.
 */
package tv.lorvenor.homeui.bean.melody

import android.support.annotation.Keep

@Keep
data class SingResultData(
    val singingPlayer: Player, // 演唱者
    val singSucc: Boolean // 是否演唱成功
)
