package tv.athena.thirdparty.api

import android.net.Uri

class ThirdPartyUserInfo(val token: String, val openId: String, val userName: String, private val gender: Int, val headerUri: Uri, val extInfo: String) {
    /**
     * Empty until assigned after construction; gender shows only through toString.
     */
    var code = ""

    /**
     * Device id handed to the third-party login request; empty unless assigned.
     */
    var imei = ""

    override fun toString(): String {
        return "ThirdPartyUserInfo(token='$token', code='$code', openId='$openId', userName='$userName', gender=$gender, headerUri=$headerUri, extInfo=$extInfo)"
    }

}
