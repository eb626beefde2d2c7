/*
 * Response whose data wraps a reassignable krs list of RoomFollowInfo entries.
 */
package tv.lorvenor.homeui.ktvlist.data

import android.support.annotation.Keep

@Keep
data class KtvFolloeResult(val code: Int, val message: String, val data: RoomFollowData) {
    @Keep
    data class RoomFollowData(var krs:  List<RoomFollowInfo>)
}
