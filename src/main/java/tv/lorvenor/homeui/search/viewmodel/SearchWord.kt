/*
 * Holds one search suggestion made of a keyword, a type tag and an id. It converts itself either
 * into a typed list item for display or into a history record for saving.
 */
package tv.lorvenor.homeui.search.viewmodel

import android.support.annotation.Keep
import tv.lorvenor.homeui.search.ui.items.LenovoAccompaniment
import tv.lorvenor.homeui.search.ui.items.LenovoAny
import tv.lorvenor.homeui.search.ui.items.LenovoSinger
import tv.lorvenor.homeui.search.ui.items.LenovoWord
import tv.lorvenor.main.bean.SearchHistory

@Keep
data class SearchWord(
        val keyword: String,
        val type: String = "Any",
        var id: Long = 0
) {
    fun getLenovoWord(key: String): LenovoWord {
        // Only the exact strings "Singer" and "Accompaniment" pick a typed item; any other type,
        // including the default "Any", falls to the else branch.
        return when (type) {
            "Singer" -> LenovoSinger(
                    keyword,
                    key,
                    id
            )
            "Accompaniment" -> LenovoAccompaniment(
                    keyword,
                    key,
                    id
            )
            else ->{
                // This branch keeps only the keyword, dropping both key and id.
                LenovoAny(keyword)
            }
        }
    }

    fun toHistoryWord(): SearchHistory {
        // Arguments go in keyword, id, type order, which differs from this class's field order.
        return SearchHistory(keyword, id, type)
    }
}
