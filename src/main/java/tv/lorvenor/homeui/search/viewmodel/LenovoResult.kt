/*
 * Immutable wrapper that exposes a SearchResult through its hints field.
 */
package tv.lorvenor.homeui.search.viewmodel

import android.support.annotation.Keep

@Keep
data class LenovoResult(val hints: SearchResult)
