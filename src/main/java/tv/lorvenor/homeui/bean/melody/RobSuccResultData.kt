package tv.lorvenor.homeui.bean.melody

import android.support.annotation.Keep

/**
 * @Description:抢麦数据
 *
 */
@Keep
data class RobSuccResultData(val robbingPlayer: Player)
