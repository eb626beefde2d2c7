/*
 * One ranking page: more-pages flag, current user's standing, ranked rows.
 */
package tv.lorvenor.melody.ranking.bean

import android.support.annotation.Keep

@Keep
data class Data(
        val hasNext: Boolean,
        //当前用户信息
        val userRankInfo: UserRankInfo,
        val rankingList: List<Ranking>
)
