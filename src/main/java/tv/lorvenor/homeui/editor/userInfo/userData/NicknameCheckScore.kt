/*
 * Nickname check response: status code and message, plus flags for access, uniqueness, length and
 * sensitivity, and the offending words.
 */
package tv.lorvenor.homeui.editor.userInfo.userData

import android.support.annotation.Keep

@Keep
data class NicknameCheckScore(
    var code: Int = 0,
    var message: String = "",
    var data: Data
) {
    @Keep
    data class Data(
        var access: Boolean,
        var unique: Boolean,
        var len: Boolean,
        var noSensitive: Boolean,
        var sensitiveWords: ArrayList<String>
    )
}
