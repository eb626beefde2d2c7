/*
 * login stores the listener, registers a callback with LoginManager and starts the login. The
 * activity result must then reach onActivityResult so that callbackManager can dispatch it to that
 * callback. On success, requestUserInfo sends an asynchronous Graph request, and its answer goes
 * to onUserInfo. Every error goes through fail. finish drops the listener, so callbacks that
 * arrive after it reach no one.
 */
package tv.athena.thirdparty.impl.facebook

import android.content.Intent
import android.net.Uri
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import android.os.Bundle
import tv.athena.klog.api.KLog
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.thirdparty.api.IThirdPartyListener
import tv.athena.thirdparty.api.ThirdPartyFailResult
import tv.athena.thirdparty.api.ThirdPartyProduct
import tv.athena.thirdparty.api.ThirdPartyUserInfo
import tv.athena.thirdparty.impl.ProductLogin
import tv.athena.util.AppContext

/**
 * Facebook login through the Facebook SDK's LoginManager; the profile (/me) is reported as user
 * info, a cancel through onSuccess as GoogleLogin does.
 */
class FacebookLogin(override val product: ThirdPartyProduct) : ProductLogin(product) {

    /**
     * Links the activity result to the callback registered in login. Each FacebookLogin has its
     * own manager.
     */
    private val callbackManager = CallbackManager.Factory.create()

    /**
     * Set by login and cleared by finish. Every report reads it null-safely.
     */
    private var listener: IThirdPartyListener? = null

    override fun initialize() {
        // Uses the application context from AppContext, which must be set before initialize runs.
        FacebookSdk.sdkInitialize(AppContext.context)
    }

    override fun login(activity: AeFragmentActivity, listener: IThirdPartyListener) {
        this.listener = listener
        try {
            // Registered on each login call before the login starts, so the callback is in place
            // when the result comes back.
            LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    requestUserInfo(result)
                }

                override fun onCancel() {
                    KLog.info(TAG, "user cancel login.")
                    this@FacebookLogin.listener?.onSuccess(product)
                }

                override fun onError(error: FacebookException) {
                    // SDK errors use a code below 200000, so fail types them as THIRDPARTY_SDK.
                    fail(100001, error)
                }
            })
            // Asks only for the public_profile permission.
            LoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile"))
        } catch (e: FacebookException) {
            KLog.info(TAG, "login facebook fail $e")
            // A FacebookException thrown while login is starting gets 200001, which fail types as
            // THIRDPARTY_ARCH.
            fail(200001, e)
        }
    }

    private fun requestUserInfo(result: LoginResult) {
        val token = result.accessToken
        val request = GraphRequest.newMeRequest(token) { obj, response ->
            if (obj == null) {
                // With no JSON object, the failure carries the response's error exception, or a
                // new FacebookException when the response has none.
                fail(100002, response?.error?.exception ?: FacebookException("me request is empty."))
                return@newMeRequest
            }
            // Reads picture.data.url. A missing part gives an empty string, so Uri.parse returns
            // an empty Uri.
            val picture = obj.optJSONObject("picture")?.optJSONObject("data")?.optString("url") ?: ""
            // Sends the access token string with the profile id and name. optString gives an empty
            // string for a missing field.
            listener?.onUserInfo(product, ThirdPartyUserInfo(token.token, obj.optString("id"),
                    obj.optString("name"), -1, Uri.parse(picture), ""))
        }
        // Limits the response to the three fields read above.
        request.parameters = Bundle().apply { putString("fields", "id,name,picture") }
        request.executeAsync()
    }

    private fun fail(code: Int, e: Throwable) {
        // Codes from 200000 up are typed as framework failures (200001) and lower codes as SDK
        // failures (100001, 100002). The message is empty when the throwable has none.
        val type = if (code >= 200000) ThirdPartyFailResult.FailType.THIRDPARTY_ARCH else ThirdPartyFailResult.FailType.THIRDPARTY_SDK
        listener?.onFail(product, ThirdPartyFailResult(type, code, e.message ?: ""), e)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
        // True when callbackManager recognises the request code, which makes AeFragmentActivity
        // stop offering the result to others.
        return callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun logout() {
        // A logout before the SDK is initialized does nothing.
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut()
        }
    }

    override fun finish() {
        listener = null
    }

    companion object {
        private const val TAG = "FacebookLogin"
    }
}
