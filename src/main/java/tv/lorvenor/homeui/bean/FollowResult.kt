/*
 * Response model carrying only a status code, which defaults to -1, and a message.
 */
package tv.lorvenor.homeui.bean

import android.support.annotation.Keep

@Keep
data class FollowResult(
  var code: Int = -1,
  var message: String = ""
)
