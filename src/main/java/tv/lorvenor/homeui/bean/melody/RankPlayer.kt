package tv.lorvenor.homeui.bean.melody

import android.support.annotation.Keep

/**
 * @Description:游戏结束结算信息
 */
@Keep
data class RankPlayer(var rank: Int, var player: Player)
