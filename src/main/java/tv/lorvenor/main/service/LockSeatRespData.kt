/*
 * Service response reporting whether the seat at seatIndex is locked, with the current seat list.
 */
package tv.lorvenor.main.service

import android.support.annotation.Keep
import tv.lorvenor.homeui.bean.Seat

@Keep
data class LockSeatRespData(
    // 座位是否加锁
    val lock: Boolean,
    // 座位id
    val seatIndex: Int,
    // 联机座位信息
    val seats: List<Seat>
) : ILorvenorServiceRespData
