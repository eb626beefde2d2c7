/*
 * Carries the game-end results as a list of ranked players.
 */
package tv.lorvenor.homeui.bean.melody

import android.support.annotation.Keep

@Keep
data class EndData(val rankPlayers: MutableList<RankPlayer>)
