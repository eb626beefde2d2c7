/*
 * Sends a login's profile to the user service over HTTP and pushes later profile updates,
 * reporting each outcome through LoginCallback. fetchUserInfo and updateUserTask each build a GET
 * URL from hostUrl, the app token and the account. They then await the response body and parse a
 * JSON object carrying code, message and, for fetch, data.userInfo. Error codes are 1 for an HTTP
 * failure on update and 4 for one on fetch; 2 means a JSON parse failure and 3 a non-zero server
 * code. hostUrl is shared state, chosen at init and replaced whenever EnvChangeDispatcher calls
 * changeEnvHost.
 */
package tv.lorvenor.auth.persnalcenter

import android.net.Uri
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.json.JSONException
import org.json.JSONObject
import tv.athena.auth.api.Account
import tv.athena.auth.api.AuthManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.http.api.IHttpService
import tv.athena.http.api.annotations.Get
import tv.athena.http.api.annotations.Url
import tv.athena.klog.api.KLog
import tv.athena.thirdparty.api.ThirdPartyProduct
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvChangeDispatcher
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvChangeListener
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvHost
import tv.lorvenor.basesdk.kpi.config2.ServerUrls
import tv.lorvenor.basesdk.kpi.envsetting.EnvSetting
import java.net.URLEncoder

object PersonalCenterManager : EnvChangeListener {

    /**
     * Read each time a URL is built, so an environment switch applies from the next request on.
     */
    private var hostUrl: String

    init {
        hostUrl = createEnvHost().productHost()
        EnvChangeDispatcher.addListener(this)
        // Debuggable builds whose current environment is Developer start on the test base URL, and
        // every other case starts on the production one.
        hostUrl = if (BasicConfig.getInstance().isDebuggable && EnvSetting.currentEnv() == EnvSetting.Developer) {
            createEnvHost().developerHost()
        } else {
            createEnvHost().productHost()
        }
    }

    @JvmStatic
    fun fetchUserInfo(account: Account, callback: LoginCallback) {
        // launch(UI) runs the body on the main thread; await suspends instead of blocking, so
        // every callback fires on the main thread.
        launch(UI) {
            var content: String = ""
            try {
                // Any exception from the service lookup, the !! on a missing service, the request
                // or the await is reported as code 4, and the coroutine ends.
                content = ServiceLocator.getService(IHttpService::class.java)!!.create(LoginApi::class.java).request(buildLoginUrl(account)).await()
            } catch (e: Exception) {
                KLog.error("PersonalCenter", "requestUser fail $e", e)
                callback.onError(account, 4, "Http response fail", e)
                return@launch
            }
            try {
                val json = JSONObject(content)
                // A missing code defaults to -1, which is treated as failure.
                var code: Int = json.optInt("code", -1)
                var message: String = json.optString("message", "")
                var data = json.optJSONObject("data")
                // A missing data or userInfo leaves name and head empty, so the builder keeps the
                // account's existing values; for
                // {"code":0,"data":{"userInfo":{"nickName":"demo"}}}, onSuccess receives name
                // "demo" and the original head URL.
                val userInfo = data?.optJSONObject("userInfo")
                val name = userInfo?.optString("nickName") ?: ""
                val head: String = userInfo?.optString("hdAvatarUrl") ?: ""
                val builder = Account.AccountBuilder(account)
                if (name.isNotEmpty()) {
                    builder.withName(name)
                }
                if (head.isNotEmpty()) {
                    builder.withHeadUrl(Uri.parse(head))
                }
                KLog.info("PersonalCenter", "onResponse code: $code, msg: $message")
                if (code == 0) {
                    callback.onSuccess(builder.build())
                } else {
                    // Even on failure, the callback receives the account with any profile fields
                    // that were parsed.
                    callback.onError(builder.build(), 3, message, Exception("requestUser response code is $code"))
                }
            } catch (e: JSONException) {
                KLog.error("PersonalCenter", "parse json ${content} fail", e)
                callback.onError(account, 2, "parse json fail:${content}", e)
            } catch (e: Exception) {
                KLog.error("PersonalCenter", "requestUser fail $e", e)
                callback.onError(account, 4, "Http response fail", e)
            }
        }
    }

    private fun buildLoginUrl(lorvenorAccount: Account): String {
        // The app token is sent as sign, and the name and head URL are percent-encoded with the
        // single-argument URLEncoder.encode, which uses the platform default charset.
        return "$hostUrl/lorvenor-user/userLoginCallback/?sign=${AuthManager.getAppToken("")}" +
                "&nickName=${URLEncoder.encode(lorvenorAccount.name)}" +
                "&hdAvatarUrl=${URLEncoder.encode(lorvenorAccount.headUrl.toString())}" +
                "&loginType=${toLoginType(lorvenorAccount)}"
    }

    private fun buildUpdateUrl(lorvenorAccount: Account): String {
        // Same query parameters as the login URL; only the path differs.
        return "$hostUrl/lorvenor-user/updateUserInfo/?sign=${AuthManager.getAppToken("")}" +
                "&nickName=${URLEncoder.encode(lorvenorAccount.name)}" +
                "&hdAvatarUrl=${URLEncoder.encode(lorvenorAccount.headUrl.toString())}" +
                "&loginType=${toLoginType(lorvenorAccount)}"
    }

    private fun toLoginType(lorvenorAccount: Account): Int {
        // Facebook maps to 1, Google to 2, and every other product to 0.
        return when (lorvenorAccount.thirdPartyProduct) {
            ThirdPartyProduct.FACEBOOK -> 1
            ThirdPartyProduct.GOOGLE -> 2
            else -> 0 //other  default 0
        }
    }


    /**
     * A suspend function, so callbacks run in the caller's coroutine context. On success it
     * returns the input account unchanged, and a parse failure does not include the body in its
     * message.
     */
    internal suspend fun updateUserTask(lorvenorAccount: Account, callback: LoginCallback) {
        var content: String = ""
        try {
            content = ServiceLocator.getService(IHttpService::class.java)!!.create(LoginApi::class.java).request(buildUpdateUrl(lorvenorAccount)).await()
        } catch (e: Exception) {
            KLog.error("PersonalCenter", "updateUser fail $e", e)
            callback.onError(lorvenorAccount, 1, "Http response fail", e)
            return
        }
        try {
            val json = JSONObject(content)
            var code: Int = json.optInt("code", -1)
            var message: String = json.optString("message", "")
            if (code == 0) {
                callback.onSuccess(lorvenorAccount)
            } else {
                callback.onError(lorvenorAccount, 3, message, Exception("updateUser response code is $code"))
            }
        } catch (e: JSONException) {
            callback.onError(lorvenorAccount, 2, "parse json fail", java.lang.Exception("updateUser parse json fail"))
        } catch (e: Exception) {
            KLog.error("PersonalCenter", "updateUser fail $e", e)
            callback.onError(lorvenorAccount, 1, "Http response fail", e)
        }
    }

    interface LoginCallback {
        fun onSuccess(lorvenorAccount: Account)
        /**
         * code is 1 to 4 as produced here: an HTTP failure (1 on update, 4 on fetch), 2 for
         * unparseable JSON, 3 for a non-zero server code.
         */
        fun onError(lorvenorAccount: Account, code: Int, errorMsg: String, throwable: Throwable)
    }

    /**
     * An IHttpService-created API that issues a GET to the full URL passed at call time and
     * resolves to the response body as a string.
     */
    interface LoginApi {
        @Get
        fun request(@Url url: String): Deferred<String>
    }

    override fun changeEnvHost(env: EnvSetting) {
        var host = createEnvHost()
        // Only Developer selects the test host; Product and every other environment select
        // production, and unlike init, no debuggable check applies here.
        hostUrl = when (env) {
            EnvSetting.Product -> {
                host.productHost()
            }
            EnvSetting.Developer -> {
                host.developerHost()
            }
            else -> {
                host.productHost()
            }
        }
    }

    /**
     * Maps the two environments to the ServerUrls production and test base URLs.
     */
    private class DefaultEnvHost : EnvHost {
        override fun productHost(): String {
            return ServerUrls.getProdBaseUrl()
        }

        override fun developerHost(): String {
            return ServerUrls.getTestBaseUrl()
        }
    }

    private fun createEnvHost(): EnvHost {
        // A fresh instance on each call; it holds no state, so nothing is shared between calls.
        return DefaultEnvHost()
    }
}
