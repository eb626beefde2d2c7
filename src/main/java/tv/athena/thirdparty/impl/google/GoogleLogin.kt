/*
 * Signs a user in to a product with Google through Play services, reporting each outcome to an
 * IThirdPartyListener. Construction builds the sign-in options from a client id string and wraps
 * them in a GoogleApiClient. login stores the listener, checks that Play services is available and
 * starts the Google sign-in activity. The host activity must then forward its onActivityResult
 * here, which parses the result into user info or a failure code. logout connects the client and
 * signs out once connected, and finish drops the listener so later results reach no one.
 */
package tv.athena.thirdparty.impl.google

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.GoogleApiAvailability
import tv.athena.klog.api.KLog
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.thirdparty.api.IThirdPartyListener
import tv.athena.thirdparty.api.ThirdPartyFailResult
import tv.athena.thirdparty.api.ThirdPartyProduct
import tv.athena.thirdparty.api.ThirdPartyUserInfo
import tv.athena.thirdparty.impl.ProductLogin
import tv.athena.thirdparty.impl.appinfo.AppInfo
import tv.athena.util.AppContext

/**
 * 登录逻辑处理，
 *
 */
class GoogleLogin(override val product: ThirdPartyProduct) : ProductLogin(product) {

    /**
     * Must be declared above signInOptions: initializers run in order, so buildSignInOptions
     * overwrites this "" value rather than being overwritten by it.
     */
    private var clientId = ""

    /**
     * Has no initializer; it is assigned in the init block, after signInOptions exists.
     */
    private var client: GoogleApiClient?
    private val signInOptions: GoogleSignInOptions = buildSignInOptions(AppInfo.getStringResource(AppContext.context, GOOGLE_CLIENT_ID, ""))

    /**
     * Set by login and cleared by finish; every callback uses ?. on it, so results arriving after
     * finish are dropped.
     */
    private var listener: IThirdPartyListener? = null

    init {
        client = GoogleApiClient.Builder(AppContext.context)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build()
    }

    /**
     *
     * @param activity Activity对象
     * @param listener 登录接口
     */
    override fun login(activity: AeFragmentActivity, listener: IThirdPartyListener) {
        this.listener = listener
        // Any status other than SUCCESS fails at once with code 200001, and no sign-in activity is
        // started.
        if (!isGooglePlayServicesAvailable()) {
            KLog.info(TAG, "error GooglePlayServicesAvailable " + GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppContext.context))
            this.listener?.onFail(product, ThirdPartyFailResult(ThirdPartyFailResult.FailType.THIRDPARTY_ARCH,
                    200001, ""), Exception(PLAY_SERVICES_NOT_AVAILABLE))
            return
        }
        val signInIntent = client?.let { Auth.GoogleSignInApi.getSignInIntent(it) }
        if (signInIntent != null) {
            // The result returns to the activity's onActivityResult, which must pass it to this
            // class's onActivityResult; RC_SIGN_IN identifies it there.
            activity.startActivityForResult(signInIntent, RC_SIGN_IN)
        }
    }

    /**
     * Also stores the id in clientId, which is later used only in the failure log; the same id is
     * passed for both the ID token and the server auth code.
     */
    private fun buildSignInOptions(clientId: String): GoogleSignInOptions {
        this.clientId = clientId
        return GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .requestServerAuthCode(clientId)
                .requestProfile()
                .build()
    }

    /**
     * Returns true for RC_SIGN_IN whatever the outcome, so the caller treats the result as
     * consumed; any other code returns false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
        if (requestCode == RC_SIGN_IN) {
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            if (result != null) {
                handleSignInResult(result)
            } else {
                this@GoogleLogin.listener?.onFail(product, ThirdPartyFailResult(ThirdPartyFailResult.FailType.THIRDPARTY_SDK,
                        100001, "google sign in result is empty."),
                        Exception("handleActivityResult's data is empty.$data"))
            }
            return true
        }
        return false
    }

    private fun handleSignInResult(result: GoogleSignInResult) {
        try {
            if (result.isSuccess) {
                val account = result.signInAccount
                if (account != null) {
                    KLog.info(TAG, "signInResult:success account=$account name: ${account.displayName}, email: ${account.email}, uid: ${account.id} account:$account")
                    // Null id and display name become "" and a missing photo becomes Uri.EMPTY, so
                    // the user info never holds nulls.
                    val userInfo = ThirdPartyUserInfo("", account.id
                            ?: "",
                            account.displayName ?: "",
                            -1, account.photoUrl ?: Uri.EMPTY, "")
                    // The server auth code travels in the code field, or "" when Google returns
                    // none.
                    userInfo.code = account.serverAuthCode ?: ""
                    this@GoogleLogin.listener?.onUserInfo(product, userInfo)
                } else {
                    KLog.info(TAG, "signInResult:fail code= name: null, email: null, uid: null account:${account}")
                    this@GoogleLogin.listener?.onFail(product, ThirdPartyFailResult(ThirdPartyFailResult.FailType.THIRDPARTY_ARCH,
                            200003, "user id token is empty"),
                            Exception("user id token is empty."))
                }
            } else if (result.status.statusCode == 12501) {
                // This status code is logged as a user cancel and reported through onSuccess, not
                // onFail.
                KLog.info(TAG, "user cancel login.")
                this@GoogleLogin.listener?.onSuccess(product)
            } else {
                KLog.info(TAG, "login google fail ${result.status}, client: $clientId")
                if (result.status.isInterrupted) {
                    this@GoogleLogin.listener?.onFail(product, ThirdPartyFailResult(ThirdPartyFailResult.FailType.THIRDPARTY_SDK, 100002, "status is interrupted."), Exception("status: Interrupted."))
                } else if (result.status.isCanceled) {
                    this@GoogleLogin.listener?.onFail(product, ThirdPartyFailResult(ThirdPartyFailResult.FailType.THIRDPARTY_SDK, 100003, "status is canceled."), Exception("status: Canceled."))
                } else {
                    KLog.info(TAG, "login google fail. status: ${result.status}")
                    // The failure code is offset from 100020; for example, status code 7 is
                    // reported as 100027.
                    val errorCode = result.status.statusCode
                    this@GoogleLogin.listener?.onFail(product, ThirdPartyFailResult(ThirdPartyFailResult.FailType.THIRDPARTY_SDK,
                            100020 + errorCode, "sign is error"),
                            Exception("sign is error? ${result.status}"))
                }
            }
        } catch (ignore: ApiException) {
            // An ApiException is reported with the same code 200003 as a missing account, and the
            // exception itself is passed on.
            KLog.info(TAG, "signInResult:failed code= $ignore")
            this@GoogleLogin.listener?.onFail(product, ThirdPartyFailResult(ThirdPartyFailResult.FailType.THIRDPARTY_ARCH,
                    200003, "exception"), ignore)
        }
    }

    /**
     *  判断 Google Play 服务可用
     */
    fun isGooglePlayServicesAvailable(): Boolean {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppContext.context) == ConnectionResult.SUCCESS
    }

    /**
     * 登出
     */
    override fun logout() {
        KLog.info(TAG, "logout, $client")
        // Copies the mutable property into a local variable so the null check smart-casts.
        val client = this.client
        if (client != null) {
            try {
                // connect does not block; the sign-out runs later in LogoutCallback.onConnected.
                client.connect()
                client.registerConnectionCallbacks(LogoutCallback(client))
            } catch (e: Exception) {
                KLog.error(TAG, "google logout fail. $e")
            }
        }
    }

    /**
     * A nested class with no outer reference, so it receives the client explicitly and uses the
     * companion's TAG.
     */
    class LogoutCallback(private val client: GoogleApiClient?) : GoogleApiClient.ConnectionCallbacks {
        override fun onConnected(bundle: Bundle?) {
            // The sign-out result is not awaited; the success log follows the request, not its
            // completion.
            Auth.GoogleSignInApi.signOut(client)
            KLog.info(TAG, "google logout success.")
        }

        override fun onConnectionSuspended(cause: Int) {
            KLog.info(TAG, "google logout onConnectionSuspended.$cause")
        }
    }

    /**
     * Later sign-in results still parse, but no listener hears them.
     */
    override fun finish() {
        listener = null
    }

    companion object {
        private const val PLAY_SERVICES_NOT_AVAILABLE = "Verifies that Google Play services is installed and enabled on this device"
        /**
         * Key passed to AppInfo.getStringResource when building the sign-in options, with "" as
         * the default.
         */
        private const val GOOGLE_CLIENT_ID = "com.google.android.CLIENT_ID"
        /**
         * Request code that onActivityResult matches to claim the sign-in result.
         */
        private const val RC_SIGN_IN = 45069
        private const val TAG = "GoogleLogin"
    }


}
