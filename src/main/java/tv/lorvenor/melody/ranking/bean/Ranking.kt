/*
 * One leaderboard row: its rank, points score, an integer state and the user.
 */
package tv.lorvenor.melody.ranking.bean

import android.support.annotation.Keep
import tv.lorvenor.main.service.UserInfo

@Keep
data class Ranking(val rank: Int,
                   //积分
                   val score: Int,
                   val state: Int, val userInfo: UserInfo)
