/*
 * Response envelope holding a status code, a message and a nullable payload.
 */
package tv.lorvenor.homeui.singerlist.data

import android.support.annotation.Keep

@Keep
data class BaseResponseDataBean<out T>(val code: Int, val message: String, val data: T?)
