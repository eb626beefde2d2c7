/*
 * Drives a third-party sign-in and turns its result into an account for subclasses. authorize
 * registers thirdPartyListener and starts the platform login. When user info arrives, the listener
 * records the product and profile and calls loginInternal, which asks loginClient to log in.
 * loginCallback then builds the Account and reports through onAuthSuccess or onAuthFailed.
 * Subclasses must assign loginClient first, because a null client makes loginInternal do nothing
 * and no callback fires.
 */
package tv.athena.auth.impl

import android.net.Uri
import com.yy.platform.loginlite.AuthApi
import com.yy.platform.loginlite.ThirdLoginCallback
import com.yy.platform.loginlite.ThirdLoginResult
import org.json.JSONObject
import tv.athena.auth.api.Account
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthFailResult
import tv.athena.auth.api.AuthState
import tv.athena.auth.api.hide.IAuth
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.thirdparty.api.IThirdPartyListener
import tv.athena.thirdparty.api.IThirdPartyService
import tv.athena.thirdparty.api.ThirdPartyFailResult
import tv.athena.thirdparty.api.ThirdPartyManager
import tv.athena.thirdparty.api.ThirdPartyProduct
import tv.athena.thirdparty.api.ThirdPartyUserInfo

abstract class BaseAuth : IAuth {

    protected var loginClient: AuthApi? = null

    /**
     * Only the success path of loginCallback clears this flag.
     */
    protected var isThirdLoginActive = false

    private val tag = "BaseAuth"

    private var thirdPartyProduct: ThirdPartyProduct = ThirdPartyProduct.NONE

    /**
     * Profile from the third-party platform, reset to this empty value after each failed login so
     * stale names do not carry into the next attempt.
     */
    private var userInfo: ThirdPartyUserInfo = ThirdPartyUserInfo("", "", "", -1, Uri.EMPTY, "")

    fun applyThirdPartyConfig(isDebug: Boolean) {
        val service = ServiceLocator.getService(IThirdPartyService::class.java)
        if (service != null) {
            val config = service.getConfig()
            config?.isEnabled()
        }
    }

    override fun authorize(activity: AeFragmentActivity, product: ThirdPartyProduct) {
        AuthModelImpl.setLoginState(AuthState.LOGINING)
        ThirdPartyManager.addListener(thirdPartyListener)
        ThirdPartyManager.login(activity, product)
    }

    override fun logout() {
        KLog.debug(tag, "logout")
        // A failing platform logout is logged and swallowed, so logout never throws from this
        // call.
        try {
            ThirdPartyManager.logout(AccountManager.getAccount().thirdPartyProduct)
        } catch (e: Exception) {
            KLog.error(tag, "logout fail", e)
        }
    }


    private fun loginInternal(product: ThirdPartyProduct, openId: String, nickName: String, imei: String, thirdToken: String) {
        // 没有openId时用第三方token登录(类型0)，否则用openId登录(类型1)
        if (openId.isBlank()) {
            loginClient?.apply {
                loginByThird(
                    product.key,
                    thirdToken, 0, nickName, "", imei, loginCallback
                )
            }
        } else {
            loginClient?.apply {
                loginByThird(
                    product.key,
                    openId, 1, nickName, "", imei, loginCallback
                )
            }
        }

    }

    private val loginCallback = object : ThirdLoginCallback {
        override fun onFail(requestCode: Int, resultType: Int, errorCode: Int, resDesc: String) {
            // resultType is converted by AuthFailResult.fromCode, while errorCode and resDesc pass
            // through unchanged.
            val failType: AuthFailResult.FailType = AuthFailResult.fromCode(resultType)
            val failResult = AuthFailResult(failType, errorCode, resDesc)
            onAuthFailed(failResult)
            thirdPartyProduct = ThirdPartyProduct.NONE
            userInfo = ThirdPartyUserInfo("", "", "", -1, Uri.EMPTY, "")
        }

        override fun onSuccess(tpProduct: Int, thirdInfo: ThirdLoginResult) {
            KLog.debug(tag, "onLoginSuccess thirdInfo " + thirdInfo + ", " + thirdInfo.thirdUser)
            // thirdPartyProduct was set by thirdPartyListener.onUserInfo before this login was
            // sent.
            val accountBuilder = Account.AccountBuilder()
                .withUserId(thirdInfo.uid)
                .withNewUser(thirdInfo.newUser)
                .withThirdPartyProduct(thirdPartyProduct)


            //以第三方平台昵称为准
            if (userInfo.openId.isNotEmpty()) {
                accountBuilder
                    .withName(userInfo.userName)
                    .withHeadUrl(userInfo.headerUri)
            }
            // JSON from thirdUser only fills gaps: a platform name of "Ann" is kept, while a blank
            // avatar is taken from the "avatar" field. Malformed JSON is logged and leaves the
            // gaps.
            if (thirdInfo.thirdUser != null && (accountBuilder.name.isBlank() || accountBuilder.headUrl.toString().isBlank())) {
                try {
                    val userObj = JSONObject(thirdInfo.thirdUser)
                    if (accountBuilder.name.isBlank()) {
                        accountBuilder.withName(userObj.optString("nickname", ""))
                    }
                    if (accountBuilder.headUrl.toString().isBlank()) {
                        accountBuilder.withHeadUrl(Uri.parse(userObj.optString("avatar", "")))
                    }
                } catch (e: Exception) {
                    KLog.error(tag, "parse thirdInfo fail.", e)
                }
            }

            val account = accountBuilder.build()
            // An account that is not logged in despite the success callback is reported as failure
            // 900010, and the saved product and profile are cleared.
            if (account.isLoggedIn()) {
                isThirdLoginActive = false
                onAuthSuccess(account)
            } else {
                val failType = AuthFailResult.FailType.AUTH_ARCH
                onAuthFailed(AuthFailResult(failType, 900010, "user is empty."))
                thirdPartyProduct = ThirdPartyProduct.NONE
                userInfo = ThirdPartyUserInfo("", "", "", -1, Uri.EMPTY, "")
            }
        }
    }
    private val thirdPartyListener = object : IThirdPartyListener {
        override fun onSuccess(product: ThirdPartyProduct) {
            // This callback is handled as a cancel: the loading indicator is hidden and failure
            // 900011 is reported.
            ThirdPartyManager.hideLoading()
            KLog.debug(tag, "onCancel product $product")
            onAuthFailed(AuthFailResult(AuthFailResult.FailType.AUTH_ARCH, 900011, "third party login cancel."))
        }

        override fun onUserInfo(product: ThirdPartyProduct, userInfo: ThirdPartyUserInfo) {
            KLog.debug(tag, "onTPLSuccess product $product, userInfo $userInfo")
            thirdPartyProduct = product
            this@BaseAuth.userInfo = userInfo
            // The profile is stored before loginInternal so that loginCallback can use it for the
            // account name and avatar.
            ThirdPartyManager.hideLoading()
            loginInternal(product, userInfo.openId, userInfo.userName, userInfo.imei, userInfo.token)
        }

        override fun onFail(product: ThirdPartyProduct, result: ThirdPartyFailResult, throwable: Throwable) {
            KLog.error(tag, "onTPLFailed product $product, result $result", throwable)
            ThirdPartyManager.hideLoading()
            // The platform failure type goes through AuthFailMapper, and the throwable's message
            // becomes the description, or the text "null" if it has none.
            onAuthFailed(
                AuthFailResult(
                    AuthFailMapper.mapFailType(result.failType),
                    result.getCode(),
                    "${throwable.message}"
                )
            )
        }
    }

    /**
     * Subclasses receive every outcome here; onAuthFailed is called alike for platform failures,
     * cancels and core login failures.
     */
    abstract fun onAuthSuccess(account: Account)
    abstract fun onAuthFailed(failResult: AuthFailResult)
}
