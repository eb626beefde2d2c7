/*
 * Static facade that forwards each login action to the IAuth implementation set through
 * setAuthImpl. Without an implementation, every call does nothing and getAppToken returns an empty
 * string. Several entry points call differently named operations: verifySmsCode calls loginBySms,
 * bindPhone calls requestVoiceCode, loginWithThirdParty calls authorize with the activity and
 * product, and reportFailure calls reportAuthError. Listeners added before an implementation is
 * set are simply dropped, not kept for later.
 */
package tv.athena.auth.api

import kotlin.jvm.JvmStatic
import tv.athena.auth.api.hide.IAuth
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.thirdparty.api.ThirdPartyProduct

object AuthManager {

    private var authImpl: IAuth? = null

    fun setAuthImpl(impl: IAuth?) {
        authImpl = impl
    }

    @JvmStatic
    fun sendSmsCode(type: Int, phoneNum: String) {
        authImpl?.requestSmsCode(type, phoneNum)
    }

    @JvmStatic
    fun verifySmsCode(type: Int, phoneNum: String, smsCode: String) {
        authImpl?.loginBySms(type, phoneNum, smsCode)
    }

    @JvmStatic
    fun loginWithThirdParty(activity: AeFragmentActivity, product: ThirdPartyProduct) {
        authImpl?.authorize(activity, product)
    }

    @JvmStatic
    fun logout() {
        authImpl?.logout()
    }

    @JvmStatic
    fun bindPhone(type: Int, phoneNum: String) {
        authImpl?.requestVoiceCode(type, phoneNum)
    }

    @JvmStatic
    fun getAppToken(targetAppId: String): String {
        return authImpl?.sign(targetAppId) ?: ""
    }

    @JvmStatic
    fun updateUserInfo(userId: Long, nickName: String, headerUrl: String, addToShare: Boolean) {
        authImpl?.updateUser(userId, nickName, headerUrl, addToShare)
    }

    @JvmStatic
    fun reportFailure(userId: Long, errorCode: Int, description: String) {
        authImpl?.reportAuthError(userId, errorCode, description)
    }

    @JvmStatic
    fun addListener(listener: IAuthListener, weak: Boolean) {
        authImpl?.setEventListener(listener, weak)
    }

    @JvmStatic
    fun removeListener(listener: IAuthListener) {
        authImpl?.removeEventListener(listener)
    }

}
