/*
 * Extends BaseDataPage with mixed item types, adding an optional letter list and hotListLength,
 * which defaults to zero.
 */
package tv.lorvenor.ktv.data.songselection

import android.support.annotation.Keep

@Keep
class SingerDataPage(list: MutableList<Any>? = null, hasMore: Boolean = false, isRefresh: Boolean = false,
                     isFinished: Boolean = false, val letterList: MutableList<String>? = null, var hotListLength: Int = 0)
    : BaseDataPage<Any>(list, hasMore, isRefresh, isFinished) {

    /**
     * Leaves the list and letterList null, isRefresh false and hotListLength zero, setting only
     * hasMore and isFinished.
     */
    constructor(hasMore: Boolean, isFinished: Boolean)
            : this(null, hasMore, false, isFinished, null, 0)
}
