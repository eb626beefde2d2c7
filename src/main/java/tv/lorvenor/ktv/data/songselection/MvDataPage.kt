/*
 * Pages MV results by reusing the shared page fields, with MvInfo as the item type.
 */
package tv.lorvenor.ktv.data.songselection

import android.support.annotation.Keep
import tv.lorvenor.main.bean.MvInfo

@Keep
class MvDataPage(data: List<MvInfo>? = null,
                 success: Boolean = false,
                 noMoreData: Boolean = false,
                 firstPage: Boolean = false
) : BaseDataPage<MvInfo>(data, success, noMoreData, firstPage) {

  /**
   * Builds a page with null data and noMoreData false, keeping the given success and firstPage
   * flags.
   */
  constructor(success: Boolean, firstPage: Boolean) : this(null, success, false, firstPage)

}
