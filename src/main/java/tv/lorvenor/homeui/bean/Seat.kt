/*
 * A room seat with an index, a mutable state code and an optional occupant.
 */
package tv.lorvenor.homeui.bean

import android.support.annotation.Keep

/**
 * @Description: 座位
 */
@Keep
class Seat(val index: Int, var state: Int, var audience: Audience?) {
    /**
     * Codes for state: empty, taken, or locked while idle.
     */
    companion object {
        /**座位空闲*/
        const val SEAT_EMPTY = 0
        /**座位占用*/
        const val SEAT_TAKEN = 1
        /**座位闲置锁定*/
        const val SEAT_LOCKED = 2
    }

}
