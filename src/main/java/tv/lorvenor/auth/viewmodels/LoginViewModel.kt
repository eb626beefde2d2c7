/*
 * Drives the login screen: it sends SMS codes, starts SMS, Facebook or Google logins through
 * AuthManager, and turns the outcomes into LiveData and observable fields for the UI. It registers
 * itself as the auth listener in init and unregisters in onCleared, so AuthManager callbacks
 * update loading and authFailResult. Three countdown tasks share state: the 60-tick task drives
 * the code button and, on start, arms a 20-tick task that re-dispatches the last SMS request; a
 * 5-tick task re-enables login. sendSmsCode stores phone, areaCode, isBindPhone and sendCount for
 * the resend and reporting paths.
 */
package tv.lorvenor.auth.viewmodels

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.databinding.ObservableBoolean
import android.databinding.ObservableField
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import tv.athena.auth.api.Account
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthFailResult
import tv.athena.auth.api.AuthManager
import tv.athena.auth.api.IAuthListener
import tv.athena.klog.api.KLog
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.thirdparty.api.ThirdPartyProduct
import tv.athena.util.AppContext
import tv.athena.util.NetworkUtil
import tv.lorvenor.auth.R
import tv.lorvenor.auth.persnalcenter.PersonalCenterManager
import tv.lorvenor.auth.util.NumberValidator
import tv.lorvenor.auth.util.CountDownTask
import tv.lorvenor.homeui.api.HiidoReporter

class LoginViewModel : ViewModel(), IAuthListener, CountDownTask.TickCallback {

    companion object {
        /**
         * Local result codes posted in authFailResult with FailType.AUTH_LOCAL; observers tell
         * them apart by resultCode alone.
         */
        private const val INVALID_NUMBER = 1000000
        private const val NETWORK_ERROR = 1000001
        private const val SMS_TIMEOUT = 1000003
        private const val SMS_FAIL = 1000010
        private const val TIME_OUT_TIP = 1000011
        private const val AGAIN_TIME_OUT_TIP = 1000012
    }

    // 拉取验证码60s倒计时动画
    private val mCountDownTask: CountDownTask by lazy {
        CountDownTask(60, 1000L).setCallback(this)
    }

    // 20s倒计时自动重发验证码
    private var resendPending: Boolean = false
    /**
     * Lazy, so resendCallback, declared further down, is already initialised when this body first
     * runs; an eager initialiser here would read it while it is still null. The same holds for the
     * heartbeat task below.
     */
    private val mResendCountDownTask: CountDownTask by lazy {
        CountDownTask(20, 1000L).setCallback(resendCallback)
    }

    // 5s倒计时刷新登录按钮状态
    private val mHeartBertCountDownTask: CountDownTask by lazy {
        CountDownTask(5, 1000L).setCallback(heartBeatCallback)
    }

    private val resendCallback = object : CountDownTask.TickCallback {
        override fun onStart() {
            resendPending = false
        }

        override fun onTick(seconds: Int) {

        }

        // resendPending is set before dispatching so onSmsSendResult tags the answer to this
        // automatic resend with type "3".
        override fun onFinish() {
            KLog.info("LoginViewModel", "mResendTaskCallback countDownFinish")
            resendPending = true
            reportLoginEvent("3")
            // The resend reuses the areaCode and phone stored by the last sendSmsCode.
            // The isBindPhone stored by the last sendSmsCode picks bindPhone or sendSmsCode.
            dispatchSmsRequest(areaCode, phone, isBindPhone)
        }
    }


    private val heartBeatCallback = object : CountDownTask.TickCallback{
        override fun onStart() {

        }

        override fun onTick(seconds: Int) {

        }

        // This is the only place that sets loginEnabled to true; it fires five ticks after
        // resetCountdown(true) unless sendSmsCode or resetCountdown(false) stops the task first.
        override fun onFinish() {
            KLog.info("LoginViewModel", "mHeartBertCallback countDownFinish")
            loginEnabled.value = true
        }
    }

    /**
     * Mirrors the 60-tick countdown: onTick writes the remaining seconds, and onFinish and
     * resetCountdown write 0.
     */
    private val countDownSeconds = MutableLiveData<Int>()
    private var phone: String = ""
    private var areaCode: Int = 0
    private var isBindPhone: Boolean = false
    val loading = MutableLiveData<Boolean>()
    val resendEnabled: ObservableBoolean = ObservableBoolean()
    val codeButtonText = ObservableField<String>()
    val authFailResult = MutableLiveData<AuthFailResult>()
    val loginLoading = MutableLiveData<Boolean>()
    val loginEnabled = MutableLiveData<Boolean>()
    /**
     * Counts successful dispatches since the last resetCountdown; it picks event type "1" or "2"
     * and TIME_OUT_TIP or AGAIN_TIME_OUT_TIP. reset() does not clear it.
     */
    private var sendCount: Int = 0 //用于判断是否为重发验证码
    /**
     * Read by all three login reports to pick key2: FACEBOOK gives "1", GOOGLE gives "2", anything
     * else gives "3".
     */
    private var thirdPartyProduct: ThirdPartyProduct = ThirdPartyProduct.NONE

    private var loginSource: String = "1" //登录入口,默认1

    /**
     * Registers before any login call can be made, so every AuthManager callback reaches this
     * instance until onCleared removes it.
     */
    init {
        AuthManager.addListener(this, true)
        codeButtonText.set(AppContext.getContext().getString(R.string.login_code_get_button))
        loginLoading.value = false
        resendEnabled.set(false)
        loginEnabled.value = false
    }

    /**
     * Stops the 60- and 20-tick tasks but leaves the heartbeat task and sendCount alone, and posts
     * INVALID_NUMBER so observers see a local failure state.
     */
    fun reset() {
        loginLoading.value = false
        loginEnabled.value = false
        resendPending = false
        authFailResult.value = AuthFailResult(AuthFailResult.FailType.AUTH_LOCAL, INVALID_NUMBER, "")
        if (mCountDownTask.isRunning()) {
            mCountDownTask.stop()
        }
        if (mResendCountDownTask.isRunning()) {
            mResendCountDownTask.stop()
        }
        codeButtonText.set(AppContext.getContext().getString(R.string.login_code_get_button))
        thirdPartyProduct = ThirdPartyProduct.NONE
    }

    fun getLoginSource(): String {
        return loginSource
    }

    /**
     * A blank or whitespace-only source falls back to "1", so key1 in every report is never empty.
     */
    fun setLoginSource(source: String) {
        loginSource = if (source.isBlank()) "1" else source
    }

    /**
     * 发送验证码
     */
    fun sendSmsCode(areaCode: Int, phone: String, isBindPhone: Boolean) {
        // The event is reported before the network check, so it is sent even when the request is
        // dropped. First call: sendCount is 0, so it reports "1", then becomes 1 and posts
        // TIME_OUT_TIP. Second call: it reports "2", becomes 2 and posts AGAIN_TIME_OUT_TIP.
        if (sendCount > 0) {
            reportLoginEvent("2")
        } else {
            reportLoginEvent("1")
        }

        // Returns before storing phone or incrementing sendCount, so a later automatic resend
        // still uses the previous number.
        if (!NetworkUtil.isNetworkAvailable(AppContext.getContext())) {
            authFailResult.value = AuthFailResult(AuthFailResult.FailType.AUTH_LOCAL, NETWORK_ERROR, "")
            return
        }

        // Sending a code withdraws any pending login re-enable; only a later resetCountdown(true)
        // restarts that timer.
        mHeartBertCountDownTask.stop()
        loginEnabled.value = false

        mCountDownTask.reset().start()
        this.areaCode = areaCode
        this.phone = phone
        this.isBindPhone = isBindPhone
        sendCount += 1

        if (sendCount == 1) {
            authFailResult.value = AuthFailResult(AuthFailResult.FailType.AUTH_LOCAL, TIME_OUT_TIP, "")
        } else {
            authFailResult.value = AuthFailResult(AuthFailResult.FailType.AUTH_LOCAL, AGAIN_TIME_OUT_TIP, "")
        }

        dispatchSmsRequest(areaCode, phone, isBindPhone)
    }

    /**
     * Shared by the manual send and the automatic resend, so both honour the same isBindPhone
     * choice.
     */
    private fun dispatchSmsRequest(areaCode: Int, phone: String, isBindPhone: Boolean) {
        if (isBindPhone) {
            AuthManager.bindPhone(areaCode, phone)
        } else {
            AuthManager.sendSmsCode(areaCode, phone)
        }
    }

    /**
     * 手机号登录
     */
    fun loginWithSms(areaCode: Int, phone: String, smsCode: String) {
        // thirdPartyProduct is set to NONE before reportLoginClick, so an SMS login always reports
        // key2 as "3", even after a third-party attempt.
        reportLoginEvent("8")
        if (!NetworkUtil.isNetworkAvailable(AppContext.getContext())) {
            authFailResult.value = AuthFailResult(AuthFailResult.FailType.AUTH_LOCAL, NETWORK_ERROR, "")
            return
        }
        loading.value = true
        thirdPartyProduct = ThirdPartyProduct.NONE
        reportLoginClick()
        AuthManager.verifySmsCode(areaCode, phone, smsCode)
    }

    /**
     * facebook登录
     */
    fun loginWithFacebook(activity: AeFragmentActivity?, report: Boolean = true) {
        if (report) {
            reportLoginEvent("7")
        }

        if (!NetworkUtil.isNetworkAvailable(AppContext.getContext())) {
            authFailResult.value = AuthFailResult(AuthFailResult.FailType.AUTH_LOCAL, NETWORK_ERROR, "")
            return
        }

        // With a null activity, only the event and the network check happen: loading stays
        // unchanged and no login starts.
        if (activity != null) {
            thirdPartyProduct = ThirdPartyProduct.FACEBOOK
            loading.value = true
            AuthManager.loginWithThirdParty(activity, ThirdPartyProduct.FACEBOOK)
        }
    }

    /**
     * google登录
     */
    fun loginWithGoogle(activity: AeFragmentActivity?, report: Boolean = true) {
        if (report) {
            reportLoginEvent("6")
        }

        if (!NetworkUtil.isNetworkAvailable(AppContext.getContext())) {
            authFailResult.value = AuthFailResult(AuthFailResult.FailType.AUTH_LOCAL, NETWORK_ERROR, "")
            return
        }

        if (activity != null) {
            loading.value = true
            thirdPartyProduct = ThirdPartyProduct.GOOGLE
            AuthManager.loginWithThirdParty(activity, ThirdPartyProduct.GOOGLE)
        }
    }

    /**
     * Posts a SUCCESS result with code 0; loading is cleared here or in the failure and
     * interception callbacks.
     */
    override fun onLogin(info: Account) {
        reportLoginSuccess()
        loading.value = false
        authFailResult.value = AuthFailResult(AuthFailResult.FailType.SUCCESS, 0, "")
    }

    override fun onLoginFailed(result: AuthFailResult) {
        KLog.info("LoginViewModel", "onLoginFailed result:$result")
        // Logs out before reporting, then passes the AuthManager result through to observers
        // unchanged.
        AuthManager.logout()
        reportLoginFailure(result)
        loading.value = false
        authFailResult.value = result
    }

    /**
     * An intercepted login is finished here by fetching the profile; its outcome goes back to
     * AuthManager through AccountLoginCallback, not through this view model's LiveData.
     */
    override fun onLoginIntercepted(account: Account) {
        loading.value = false
        fetchUserProfile(account)
    }

    override fun onSmsSendResult(result: AuthFailResult) {
        // resendPending is checked first, so after an automatic resend every result is tagged "3"
        // until a resend task starts again or reset() runs; otherwise it is "2" while sendCount >
        // 0. The extra field is "1" only for resultCode 0.
        val success = result.resultCode == 0
        if (resendPending) {
            reportLoginEventWithExtra("3", if(success) "1" else "0")
        } else if (sendCount > 0) {
            reportLoginEventWithExtra("2", if(success) "1" else "0")
        } else {
            reportLoginEventWithExtra("1", if(success) "1" else "0")
        }
        if (success) {
            authFailResult.value = AuthFailResult(AuthFailResult.FailType.AUTH_LOCAL, SMS_FAIL, "")
        } else {
            authFailResult.value = AuthFailResult(AuthFailResult.FailType.AUTH_LOCAL, SMS_TIMEOUT, "")
        }
    }

    private fun fetchUserProfile(account: Account) {
        // Without a network, the failure goes both to the UI and to AuthManager.reportFailure with
        // code 10.
        if (!NetworkUtil.isNetworkAvailable(AppContext.getContext())) {
            authFailResult.value = AuthFailResult(AuthFailResult.FailType.AUTH_LOCAL, NETWORK_ERROR, "")
            AuthManager.reportFailure(account.userId, 10, "network error")
            return
        }

        PersonalCenterManager.fetchUserInfo(account, AccountLoginCallback())
    }

    fun isInputValid(phone: String, smsCode: String): Boolean {
        // Typing any non-blank code cancels the automatic resend; the result itself comes only
        // from the two NumberValidator checks.
        if (smsCode.isNotBlank()) {
            mResendCountDownTask.stop()
        }
        return NumberValidator.isDigitsInRange(phone) && NumberValidator.isDigits(smsCode)
    }

    override fun onCleared() {
        // Detaches this callback first, then stops all three tasks and removes the listener added
        // in init.
        mCountDownTask.clearCallback()
        mCountDownTask.stop()
        mResendCountDownTask.stop()
        mHeartBertCountDownTask.stop()
        AuthManager.removeListener(this)
        super.onCleared()
    }

    // 拉取验证码计时回调接口
    override fun onStart() {
        // Each start of the 60-tick countdown restarts the 20-tick resend timer from the
        // beginning.
        mResendCountDownTask.reset().start()
    }

    override fun onFinish() {
        // Re-enables the code button and switches its text to the resend label once the countdown
        // ends.
        resendEnabled.set(true)
        countDownSeconds.value = 0
        codeButtonText.set(AppContext.getContext().getString(R.string.login_code_resent_button))
    }

    override fun onTick(seconds: Int) {
        resendEnabled.set(false)
        countDownSeconds.value = seconds
        // With seconds = 42, the text is the countdown string followed by " 42".
        codeButtonText.set(AppContext.getContext().getString(R.string.login_code_countdown) +" ${seconds}")
    }

    /**
     * Called when the input changes: login stays disabled until five ticks after a valid input.
     * Both SMS timers stop, and sendCount returns to 0, so the next send counts as a first send
     * again.
     */
    fun resetCountdown(valid: Boolean) {
        resendEnabled.set(valid)
        loginEnabled.value = false
        if (valid) {
            mHeartBertCountDownTask.reset().start()
        } else {
            mHeartBertCountDownTask.stop()
        }
        countDownSeconds.value = 0

        mCountDownTask.stop()
        mResendCountDownTask.stop()
        sendCount = 0
        codeButtonText.set(AppContext.getContext().getString(R.string.login_code_get_button))
    }

    /**
     * A nested, non-inner class, so it holds no reference to the view model.
     */
    class AccountLoginCallback : PersonalCenterManager.LoginCallback {

        override fun onSuccess(account: Account) {
            val data = account
            val key = data.userId
            // 昵称为空时用userId代替
            val value = if (data.name.isBlank()) data.userId.toString() else data.name
            val version = data.headUrl.toString()
            val newRegister = data.isNewUser
            AuthManager.updateUserInfo(key, value, version, newRegister)
        }

        override fun onError(account: Account, errorCode: Int, description: String, error: Throwable) {
            val key = account.userId
            // Falls back to a fixed text when the throwable has no message; the description
            // parameter is not used.
            AuthManager.reportFailure(key, errorCode, error.message ?: "requestUser fail")
        }

    }

    private fun reportLoginClick() {
        val property = Property()
        property.putString("key1", loginSource)
        var type = "3"
        if (thirdPartyProduct == ThirdPartyProduct.FACEBOOK) {
            type = "1"
        } else if (thirdPartyProduct == ThirdPartyProduct.GOOGLE) {
            type = "2"
        }
        property.putString("key2", type)
        HiidoSDK.instance().reportTimesEvent(AccountManager.getLoginTime(), "7010", "0050", property)
        KLog.debug("HiidoReporter", "7010 0050 $property")
    }

    fun reportLoginEvent(type: String) {
        reportLoginEventWithExtra(type, "")
    }

    private fun reportLoginEventWithExtra(type:String, extra: String) {
        // key3 is added only when extra is non-blank, so reportLoginEvent sends just key1 and
        // key2.
        if (!extra.isBlank()) {
            HiidoReporter.reportEvent("7010", "0051", mapOf(
                "key1" to loginSource,
                "key2" to type,
                "key3" to extra
            ))
        } else {
            HiidoReporter.reportEvent("7010", "0051", mapOf(
                "key1" to loginSource,
                "key2" to type
            ))
        }
    }

    private fun reportLoginSuccess() {
        val property = Property()
        property.putString("key1", loginSource)
        var type = "3"
        if (thirdPartyProduct == ThirdPartyProduct.FACEBOOK) {
            type = "1"
        } else if (thirdPartyProduct == ThirdPartyProduct.GOOGLE) {
            type = "2"
        }
        property.putString("key2", type)
        // Success and failure share event "0052"; key3 "1" with key4 "0" marks success, while
        // failure sends "0" plus the result code and description.
        property.putString("key3", "1")
        property.putString("key4", "0")
        HiidoSDK.instance().reportTimesEvent(AccountManager.getLoginTime(), "7010", "0052", property)
    }

    private fun reportLoginFailure(result: AuthFailResult) {
        val property = Property()
        property.putString("key1", loginSource)
        var type = "3"
        if (thirdPartyProduct == ThirdPartyProduct.FACEBOOK) {
            type = "1"
        } else if (thirdPartyProduct == ThirdPartyProduct.GOOGLE) {
            type = "2"
        }
        property.putString("key2", type)
        property.putString("key3", "0")
        property.putString("key4", result.resultCode.toString())
        property.putString("key5", result.description)
        HiidoSDK.instance().reportTimesEvent(AccountManager.getLoginTime(), "7010", "0052", property)
    }
}
