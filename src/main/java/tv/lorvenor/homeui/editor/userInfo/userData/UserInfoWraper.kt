/*
 * Response whose data carries a UserInfo, alongside the usual code and message.
 */
package tv.lorvenor.homeui.editor.userInfo.userData

import android.support.annotation.Keep
import tv.lorvenor.main.service.UserInfo

@Keep
data class UserInfoWraper(
    var code: Int = 0,
    var message: String = "",
    var data: Data
) {
    @Keep
    data class Data(
        var userInfo: UserInfo
    )
}
