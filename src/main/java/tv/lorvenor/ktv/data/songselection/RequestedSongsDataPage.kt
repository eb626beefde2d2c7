/*
 * Pages requested songs by reusing the shared page fields, with RequestedSong as the item type.
 */
package tv.lorvenor.ktv.data.songselection

import android.support.annotation.Keep
import tv.lorvenor.main.service.RequestedSong

@Keep
class RequestedSongsDataPage(
    data: List<RequestedSong>? = null,
    success: Boolean = false,
    noMoreData: Boolean = false,
    firstPage: Boolean = false) : BaseDataPage<RequestedSong>(data, success, noMoreData, firstPage){

  /**
   * Builds a page with null data and noMoreData false, keeping the given success and firstPage
   * flags.
   */
  constructor(success: Boolean, firstPage: Boolean) : this(null, success, false, firstPage)


}
