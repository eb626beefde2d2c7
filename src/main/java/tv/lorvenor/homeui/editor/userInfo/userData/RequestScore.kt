/*
 * Response holding only a status code and message.
 */
package tv.lorvenor.homeui.editor.userInfo.userData

import android.support.annotation.Keep

@Keep
data class RequestScore(
        var code: Int = 0,
        var message: String = ""
)
