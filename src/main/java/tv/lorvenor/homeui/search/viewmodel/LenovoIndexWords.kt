/*
 * Mutable holder pairing a list of SearchWord keywords with an index string.
 */
package tv.lorvenor.homeui.search.viewmodel

import android.support.annotation.Keep

@Keep
data class LenovoIndexWords(var keywords: MutableList<SearchWord>,
                            var index: String)
