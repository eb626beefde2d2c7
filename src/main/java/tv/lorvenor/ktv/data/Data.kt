/*
 * Bundles a media token, room info and whether the token is new.
 */
package tv.lorvenor.ktv.data

import android.support.annotation.Keep
import tv.lorvenor.homeui.bean.RoomInfo

@Keep
data class Data(val mediaToken: String, val roomInfo: RoomInfo, val isNewToken: Boolean)
