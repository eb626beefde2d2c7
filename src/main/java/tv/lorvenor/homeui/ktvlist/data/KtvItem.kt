/*
 * Tags an untyped data payload with an integer kind, compared against the companion's getters (1,
 * 2, 3), so readers check type before casting data.
 */
package tv.lorvenor.homeui.ktvlist.data

import android.support.annotation.Keep

@Keep
data class KtvItem(val type: Int, val data: Any) {
    companion object {

        private var TYPE_KTV = 1
        private var TYPE_FOLLOW = 2
        private var TYPE_HAGO_AD = 3
        fun getKtvType(): Int {
            return TYPE_KTV
        }

        fun getFollowType(): Int {
            return TYPE_FOLLOW
        }

        fun getHagoAdType(): Int {
            return TYPE_HAGO_AD
        }
    }
}
