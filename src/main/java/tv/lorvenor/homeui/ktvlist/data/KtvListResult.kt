/*
 * Gson-style models for the KTV room list response: a status code and message around a page of
 * rooms, a more-pages flag and a room user limit.
 */
package tv.lorvenor.homeui.ktvlist.data

import android.support.annotation.Keep

/**
 * Des: ktv房间列表数据
 */
@Keep
data class KtvListResult(val code: Int = -1,
                         val message: String,
                         val data: Data) {

    @Keep
    data class Data(var krs: MutableList<BaseRoomInfo>,
                    var hasNext: Boolean,
                    var roomUserLimit: String)

}
