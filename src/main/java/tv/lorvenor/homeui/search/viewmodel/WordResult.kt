/*
 * Wraps search suggestions and exposes their keywords as plain strings.
 */
package tv.lorvenor.homeui.search.viewmodel

import android.support.annotation.Keep

@Keep
data class WordResult(
        val searchs: List<SearchWord>
) {
    /**
     * Duplicates keep their first occurrence and order, e.g. [a, b, a] gives [a, b].
     */
    val words: List<String>
        get() = if (searchs.isNotEmpty()) searchs.map { it.keyword }.distinct() else emptyList()
}
