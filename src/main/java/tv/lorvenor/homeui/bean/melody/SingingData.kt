/*
 * Wraps only the player who is singing during a stage.
 */
package tv.lorvenor.homeui.bean.melody

import android.support.annotation.Keep

@Keep
data class SingingData(
    val singingPlayer: Player // 演唱者
)
