/*
 * File upload response whose data carries a url string, plus code and message.
 */
package tv.lorvenor.homeui.editor.userInfo.userData

import android.support.annotation.Keep

@Keep
data class uploadFileScore(
    var code: Int = 0,
    var message: String = "",
    var data: Data
) {
    @Keep
    data class Data(
        var url: String
    )
}
