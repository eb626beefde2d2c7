/*
 * Extends BaseDataPage with mixed item types, adding flags for whether the search matched singers
 * or mvs.
 */
package tv.lorvenor.ktv.data.songselection

import android.support.annotation.Keep

@Keep
class SearchResultDataPage(list: MutableList<Any>? = null, hasMore: Boolean = false, isRefresh: Boolean = false,
                           isFinished: Boolean = false, var matchSinger: Boolean = false, var matchMv: Boolean = false)
    : BaseDataPage<Any>(list, hasMore, isRefresh, isFinished) {

    /**
     * Leaves the list null and isRefresh and both match flags false, so only hasMore and
     * isFinished are set.
     */
    constructor(hasMore: Boolean, isFinished: Boolean)
            : this(null, hasMore, false, isFinished, false, false)
}
