/*
 * Drives login through a loginlite AuthApi client. login() stores the app id, client and channel,
 * registers this object with AuthManager and as the token provider, and then tries autoLogin. SMS
 * login and credit (uid) login both arm a 30-second timeout. Their callbacks turn a LoginResult
 * into an Account, and applyAccount routes it to onAuthSuccess or onAuthFailed, which subclasses
 * implement. The account field is what reportAuthError and updateUser compare uids against, and
 * updateUser finishes an intercepted login by passing a built account to getSmsLoginCallback.
 */
package tv.athena.auth.impl

import android.net.Uri
import com.yy.platform.loginlite.AuthApi
import com.yy.platform.loginlite.CreditLoginCallback
import com.yy.platform.loginlite.LoginResult
import com.yy.platform.loginlite.RedirectInfo
import com.yy.platform.loginlite.SendSmsCallback
import com.yy.platform.loginlite.SmsLoginCallback
import java.nio.charset.Charset
import kotlinx.coroutines.experimental.android.UI
import tv.athena.auth.api.Account
import tv.athena.auth.api.Account.AccountBuilder
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthFailResult
import tv.athena.auth.api.AuthManager
import tv.athena.auth.api.AuthState
import tv.athena.auth.api.IAuthListener
import tv.athena.klog.api.KLog
import tv.athena.service.api.ITokenProvider
import tv.athena.service.api.ServiceFacade
import tv.athena.util.CollectionUtils
import tv.athena.util.taskexecutor.TaskExecutor
import tv.athena.util.taskexecutor.TaskHandle

abstract class AbsAuth : BaseAuth() {
    private var eventListener: IAuthListener? = null
    private val tag: String = "AbsAuth"
    private var needLoginInterceptor = false
    /**
     * Starts as an empty built account. AuthImpl replaces it in onAuthSuccess, and the uid checks
     * in reportAuthError and updateUser compare against its userId.
     */
    protected var account: Account = AccountBuilder().build()
    var appId: String = ""
        private set
    /**
     * Handle for the pending login timeout. Each new attempt replaces it, and both the success and
     * the failure paths cancel it.
     */
    protected var timeoutTask: TaskHandle? = null
        private set
    /**
     * Passed as the channel argument of every sendSms call. It is set from login's length
     * argument.
     */
    private var channel: String = ""

    protected var listener: IAuthListener?
        get() = eventListener
        set(value) {
            eventListener = value
        }
    protected var isNeedLoginInterceptor: Boolean
        get() = needLoginInterceptor
        set(value) {
            needLoginInterceptor = value
        }


    fun login(appId: String, loginClient: AuthApi?, length: String, statType: Int) {
        super.applyThirdPartyConfig(false)
        this.appId = appId
        this.loginClient = loginClient
        AuthManager.setAuthImpl(this)
        this.channel = length
        // The provider ignores the uid it is asked about and always returns sign("signap"), which
        // is empty while the client is null.
        ServiceFacade.setTokenProvider(object : ITokenProvider {
            override fun getToken(uid: Long): String {
                return sign("signap")
            }

        })
        // statType is forwarded so return codes can also be reported under that key.
        this.loginClient?.setListener(AbsAuthStatCallback(statType))
        autoLogin()
    }

    override fun loginBySms(countryCode: Int, phoneNum: String, smsCode: String) {
        // The timeout is armed before the request, so a callback that never arrives still ends in
        // onAuthFailed after 30 s.
        startLoginTimeout()
        //设置登陆中...
        AuthModelImpl.setLoginState(AuthState.LOGINING)
        // Numbers are sent as "00" + country code + number. For example, 44 and 7700900123 become
        // 00447700900123.
        loginClient?.loginBySms(buildPhoneNumber(countryCode, phoneNum), smsCode, smsLoginCallback)
    }

    /**
     * Unlike loginBySms, this does not set LOGINING itself; autoLogin sets it before calling here.
     */
    fun loginByUid(uid: Long) {
        startLoginTimeout()
        KLog.i(tag, "onAutoLogin uid: $uid")
        loginClient?.loginByCredit(uid, autoLoginCallback)
    }

    override fun logout() {
        super.logout()

    }

    private fun applyAccount(account: Account, isThirdLoginActive: Boolean) {
        // An account that reports it is not logged in fails with code 900004 and never reaches
        // onAuthSuccess.
        if (account.isLoggedIn()) {
            // This records whether the credit (auto) path produced the account. The bind step
            // reads the flag to decide whether to intercept.
            this.isThirdLoginActive = isThirdLoginActive
            onAuthSuccess(account)
        } else {
            val result = AuthFailResult(AuthFailResult.FailType.AUTH_ARCH, 900004, "user is null.")
            onAuthFailed(result)
        }

    }

    override fun requestSmsCode(countryCode: Int, phoneNum: String) {
        KLog.i(tag, "requestSmsCode countryCode:$countryCode phoneNum: $phoneNum")
        // Type "0" is used here, while requestVoiceCode sends "1". Both results reach the listener
        // through requestCallback.
        loginClient?.sendSms(buildPhoneNumber(countryCode, phoneNum), "0", channel, requestCallback)
    }

    override fun requestVoiceCode(countryCode: Int, phoneNum: String) {
        KLog.i(tag, "requestVoiceCode countryCode:$countryCode phoneNum: $phoneNum")
        loginClient?.sendSms(buildPhoneNumber(countryCode, phoneNum), "1", channel, requestCallback)
    }

    override fun reportAuthError(uid: Long, resultCode: Int, description: String) {
        // A zero uid, or a uid that differs from the held account, is reported as an internal
        // 900005 error instead of the caller's code.
        if ((uid == 0L) || (uid != account.userId)) {
            onAuthFailed(AuthFailResult(AuthFailResult.FailType.AUTH_ARCH, 900005, "user is error."))
        } else {
            onAuthFailed(AuthFailResult(AuthFailResult.FailType.BUSINESS, resultCode, description))
        }
    }

    override fun updateUser(uid: Long, nickName: String, headerUrl: String, isNewUser: Boolean) {
        KLog.i(tag, "updateUser uid: $uid, nickName: $nickName, headerUrl: $headerUrl, isNewUser: $isNewUser")
        // There are two cases. Before login completes with the interceptor on, a valid uid and
        // nickname finish the intercepted login. After login, the same uid with a non-empty
        // nickname only updates the stored profile. Any other input does nothing.
        if (!AccountManager.isLoggedIn() && needLoginInterceptor) {
            if ((uid == 0L) || (uid != account.userId) || CollectionUtils.isEmpty(nickName)) {
                val result = AuthFailResult(AuthFailResult.FailType.AUTH_ARCH, 900005, "user is error.uid:$uid, nickName:$nickName")
                onAuthFailed(result)
            } else {
                val builder = AccountBuilder(account)
                builder.withUserId(uid)
                builder.withAutoLogin(true)
                builder.withName(nickName)
                // An empty headerUrl keeps whatever head url the copied account already has.
                if (headerUrl.isNotEmpty()) {
                    val headerUri = Uri.parse(headerUrl)
                    builder.withHeadUrl(headerUri)
                }
                builder.withNewUser(isNewUser)
                // This completes login with auto-login on and the supplied profile.
                getSmsLoginCallback(builder.build())
            }
        } else if (AccountManager.isLoggedIn() && uid == AccountManager.getUserId() && !CollectionUtils.isEmpty(nickName)) {
            AuthModelImpl.updateProfile(uid, nickName, headerUrl)
        }
    }

    /**
     * Subclass hook that finishes a login with a complete account.
     */
    abstract fun getSmsLoginCallback(account: Account)

    /**
     * Shared by SMS and voice code requests. Success is reported as SUCCESS with code 0 and an
     * empty description.
     */
    private val requestCallback = object : SendSmsCallback {
        override fun onFail(requestId: Int, failType: Int, code: Int, descption: String) {
            listener?.onSmsSendResult(AuthFailResult(AuthFailResult.fromCode(failType), code, descption))
        }

        override fun onSuccess(requestId: Int) {
            listener?.onSmsSendResult(AuthFailResult(AuthFailResult.FailType.SUCCESS, 0, ""))
        }

    }

    private val smsLoginCallback = object : SmsLoginCallback {

        // Further verification steps are only logged, so the login timeout stays armed.
        override fun onNext(requestId: Int, nextVerify: RedirectInfo?) {
            KLog.i(tag, "SmsLoginCallback onNext nextVerify.")
        }

        override fun onFail(requestId: Int, failType: Int, code: Int, descption: String) {
            onAuthFailed(AuthFailResult(AuthFailResult.fromCode(failType), code, descption))
        }

        override fun onSuccess(requestId: Int, result: LoginResult?) {
            // Builds a fresh account with only the uid and the new-user flag. A null result gives
            // uid 0 and newUser false.
            applyAccount(AccountBuilder().withUserId(result?.uid ?: 0L)
                    .withNewUser(result?.newUser ?: false).build(), false)
        }

    }

    /**
     * Credit login delegates onNext and onFail to the SMS callback, so failures end the same way.
     */
    private val autoLoginCallback = object : CreditLoginCallback {
        override fun onNext(requestId: Int, nextVerify: RedirectInfo?) {
            smsLoginCallback.onNext(requestId, nextVerify)
        }

        override fun onFail(requestId: Int, failType: Int, code: Int, descption: String) {
            smsLoginCallback.onFail(requestId, failType, code, descption)
        }

        override fun onSuccess(requestId: Int, result: LoginResult?) {
            val account = AccountManager.getCachedAccount()
            // When the result uid matches the cached account, the full cached account is used.
            // Otherwise a bare account is built, and its newUser defaults to true when the result
            // is null.
            if (result?.uid == account.userId) {
                applyAccount(account, true)
            } else {
                applyAccount(AccountBuilder()
                        .withUserId(result?.uid ?: 0L)
                        .withNewUser(result?.newUser ?: true).build(), true)
            }
        }

    }

    private fun startLoginTimeout() {
        // Cancelling the earlier task means only the latest login attempt can time out.
        if (timeoutTask != null) {
            timeoutTask?.cancel()
        }
        // After 30,000 ms on the UI dispatcher this reports failure 900003, unless the task is
        // cancelled first.
        timeoutTask = TaskExecutor.createTask {
            val result = AuthFailResult(AuthFailResult.FailType.AUTH_ARCH,
                    900003, "login udb timeout")
            onAuthFailed(result)
        }.runOn(UI).runDelayed(30 * 1000L)
    }

    private fun buildPhoneNumber(countryCode: Int, phoneNum: String): String {
        return "00" + countryCode + phoneNum
    }

    override fun sign(appId: String): String {
        // Decodes the bytes returned for appId as UTF-8. A null client or null data yields an
        // empty string.
        loginClient?.getLoginData(appId)?.let {
            return it.toString(Charset.forName("utf-8"))
        }
        return ""
    }
}
