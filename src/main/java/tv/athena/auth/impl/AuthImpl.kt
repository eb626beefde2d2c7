/*
 * Singleton that completes authentication. Once AbsAuth accepts a uid, onAuthSuccess binds it to
 * the service with a signed token. A successful bind then either intercepts for profile entry or
 * finishes the login, which saves the account, notifies the listener and posts LoginEvent.
 * autoLogin waits for a connected service by registering on the EventBus, and serviceStateChange
 * retries when a connection event arrives. Failures set the FAIL state and reach the listener,
 * while kickouts and logout unbind, reset the saved account and post events.
 */
package tv.athena.auth.impl

import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.auth.api.Account
import tv.athena.auth.api.Account.AccountBuilder
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthFailResult
import tv.athena.auth.api.AuthState
import tv.athena.auth.api.IAuthListener
import tv.athena.auth.api.event.KickoutEvent
import tv.athena.auth.api.event.LoginEvent
import tv.athena.auth.api.event.LogoutEvent
import tv.athena.core.event.bus.EventBus
import tv.athena.klog.api.KLog
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.IBindCallback
import tv.athena.service.api.IUnbindCallback
import tv.athena.service.api.ServiceCallInfo
import tv.athena.service.api.ServiceFacade
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.message.ConnectStatusEvent

object AuthImpl : AbsAuth() {
    private var TAG = "AuthImpl"
    /**
     * Set on bind success and cleared on unbind success.
     */
    private var serviceBound: Boolean = false

    @RuntimeMethodAnnotation
    fun serviceStateChange(event: ConnectStatusEvent) {
        // Retries only when connected and not yet logged in. autoLogin itself also returns while
        // LOGINING.
        if ((ServiceFacade.getConnectStatus() == ConnectStatus.CONNECTED) && !AccountManager.isLoggedIn()) {
            autoLogin()
        }
    }

    override fun onAuthSuccess(account: Account) {
        // Stops the login timeout once a uid is accepted. The stored account is what the bind
        // callback later reads.
        timeoutTask?.cancel()
        KLog.i(TAG, "onBindService account: $account")
        this.account = account
        ServiceFacade.bind(account.userId, sign("signap"), bindCallback)
    }

    override fun onAuthFailed(result: AuthFailResult) {
        timeoutTask?.cancel()
        KLog.i(TAG, "onLoginFailed: $result")
        AuthModelImpl.setLoginState(AuthState.FAIL)
        listener?.onLoginFailed(result)
    }

    /**
     * Every successful login ends here: state SUCCESS, account persisted, listener told, then
     * LoginEvent.
     */
    override fun getSmsLoginCallback(account: Account) {
        timeoutTask?.cancel()
        KLog.i(TAG, "onLoginSuccess account: $account")
        AuthModelImpl.setLoginState(AuthState.SUCCESS)
        AccountManager.saveAccount(account)
        AccountManager.deleteAccount(account)
        listener?.onLogin(account)
        EventBus.post(LoginEvent(account.userId))
    }

    override fun autoLogin() {
        // Returns while a login is in progress, so repeated connection events cannot start
        // parallel logins.
        if (AccountManager.getAuthState() == AuthState.LOGINING) {
            return
        }
        if (ServiceFacade.getConnectStatus() == ConnectStatus.CONNECTED) {
            // Stops receiving connection events once connected. The else branch registers again
            // when the service is down.
            EventBus.unregister(this)
            val account = AccountManager.getCachedAccount()
            AccountManager.getLastAccount()
            // Auto-login needs both a cached uid and isAutoLogin. A cached uid without the flag
            // fails with 900002, and uid 0 does nothing.
            if ((account.userId != 0L) && account.isAutoLogin) {
                AuthModelImpl.setLoginState(AuthState.LOGINING)
                loginByUid(account.userId)
            } else if ((account.userId != 0L)) {
                val result = AuthFailResult(AuthFailResult.FailType.AUTH_ARCH, 900002, "auto login state is " + account.isAutoLogin + ", uid: " + account.userId)
                onAuthFailed(result)
            }
        } else {
            EventBus.register(this)
            KLog.e(TAG, "Service connect status is ${ServiceFacade.getConnectStatus()}, do autoLogin error.")
        }
    }

    private val bindCallback: IBindCallback = object : IBindCallback {

        override fun onBindFail(errorCode: ServiceFailResult, exception: Exception?) {
            KLog.i(TAG, "bind service failed.code:" + errorCode.resultCode)
            val result = AuthFailResult(AuthFailResult.FailType.AUTH_ARCH, 900006, "bind user failed: $errorCode")
            onAuthFailed(result)
        }

        override fun onBindSuccess(response: ServiceCallInfo) {
            KLog.i(TAG,
                    "bind service success.autoLogin:" + isThirdLoginActive + ", mNeedLoginInterceptor: " + isNeedLoginInterceptor)
            serviceBound = true
            // With the interceptor on and no third-party login, the listener gets onLoginIntercepted
            // instead, and login completes only when updateUser supplies a nickname.
            if (!isThirdLoginActive && isNeedLoginInterceptor) {
                listener?.onLoginIntercepted(account)
            } else {
                val builder = AccountBuilder(account)
                // Marks the account for auto-login so that it qualifies for a later autoLogin.
                builder.withAutoLogin(true)
                getSmsLoginCallback(builder.build())
            }
        }

        // Treated as a kickout: it logs the user out, then posts KickoutEvent with the server's
        // uid and description.
        override fun onBind(userId: Long, resultCode: Int, description: String) {
            KLog.i(TAG,
                    "onkickout userid: $userId, resultCode: $resultCode, description: $description")

            // kick
            logout()
            EventBus.post(KickoutEvent(userId, description))
        }

    }


    override fun setEventListener(listener: IAuthListener, needLoginInterceptor: Boolean) {
        KLog.i(TAG, "setEventListener $listener")
        // Once enabled, the interceptor flag stays on; a later false never clears it.
        if (!isNeedLoginInterceptor) {
            isNeedLoginInterceptor = needLoginInterceptor
        }
        this.listener = listener
    }

    override fun removeEventListener(listener: IAuthListener) {
        KLog.i(TAG, "removeEventListener $listener")
        // Only the listener currently registered is cleared. Passing any other instance leaves it
        // in place.
        if (this.listener == listener) {
            this.listener = null
        }
    }

    override fun logout() {
        super.logout()
        KLog.i(TAG, "logout")
        ServiceFacade.unbind(unbindCallback)
        AuthModelImpl.setLoginState(AuthState.NOTLOGIN)
        AccountManager.updateAccount(AccountManager.getAccount())
        // Only when the cached account belongs to the current user is it passed to deleteAccount,
        // with auto-login turned off.
        if (AccountManager.getUserId() == AccountManager.getCachedAccount().userId) {
            AccountManager.deleteAccount(AccountBuilder(
                    AccountManager.getCachedAccount()).withAutoLogin(false).build())
        }
        val account = AccountBuilder().build()
        // An empty account is saved as current before LogoutEvent is posted.
        AccountManager.saveAccount(account)
        EventBus.post(LogoutEvent())
    }

    private val unbindCallback: IUnbindCallback = object : IUnbindCallback {

        override fun onFail(errorCode: ServiceFailResult, exception: Exception?) {
            KLog.i(TAG, "unbind service failed. code: " + errorCode.resultCode)
        }

        // Only a successful unbind clears serviceBound; a failed unbind is only logged.
        override fun onUnbind(context: String, resultCode: Int, descption: String) {
            serviceBound = false
            KLog.i(TAG, "unbind service success.")
        }

    }
}
