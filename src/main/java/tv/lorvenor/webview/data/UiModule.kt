/*
 * The "ui" JavaScript module: invoke sends each call by method name to one of five private
 * IJsApiMethod objects. Each one parses its JSON argument and then acts through a service found
 * with ServiceLocator or through the host IJsSupportWebApi. It replies through the optional
 * callback with ResultData JSON wrapped in single quotes, and returns ResultData JSON. The method
 * objects are properties set up when the module is built, so they exist before invoke can run even
 * though they are declared after it.
 */
package tv.lorvenor.webview.data

import android.content.Context
import android.support.v4.app.FragmentActivity
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.share.ui.api.IShareView
import tv.athena.share.ui.api.ShareRequest
import tv.athena.util.JsonUtils
import tv.lorvenor.auth.api.ILoginService
import tv.lorvenor.homeui.api.IRouterService
import tv.lorvenor.webview.api.IJsApiModule
import tv.lorvenor.webview.api.IJsApiModule.IJSCallback
import tv.lorvenor.webview.api.IJsApiModule.IJsApiMethod
import tv.lorvenor.webview.api.IJsSupportWebApi
import tv.lorvenor.webview.model.ResultData

class UiModule : IJsApiModule {

    /**
     * JsApiModuleRegistry stores this module under this key, so registering another "ui" module
     * replaces this one and releases it.
     */
    private val name = "ui"
    val logTag = "UiModule"
    /**
     * The lazy match runs from the first character to the first comma, so
     * "data:image/png;base64,AAAA" gives up the prefix "data:image/png;base64," and leaves "AAAA".
     * A value with no comma, or an empty one, does not match.
     */
    private val dataUriPrefixPattern = Pattern.compile(".+?,")

    /**
     * showShareDialog and setNavigationBar put their own result JSON into msg of an outer
     * ResultData with code -1. goto and showLoginPage return their own JSON directly.
     * setPullRefreshEnable and unknown method names get that outer object with an empty msg.
     */
    override fun invoke(method: String, jsonParse: String, callback: IJSCallback?, webAPi: IJsSupportWebApi): String {
        KLog.info(logTag, "invoke method=%s, param=%s", method, jsonParse)
        var errorMsg = ""

        var data: String
        // 分享和导航栏的结果放进msg 再包装返回
        when (method) {
            shareDialogMethod.methodName() -> {
                errorMsg = shareDialogMethod.invoke(jsonParse, callback, webAPi)

            }

            navigationBarMethod.methodName() -> {
                errorMsg = navigationBarMethod.invoke(jsonParse, callback, webAPi)
            }


            gotoMethod.methodName() -> {
                data = gotoMethod.invoke(jsonParse, callback, webAPi)
                return data
            }

            loginPageMethod.methodName() -> {
                data = loginPageMethod.invoke(jsonParse, callback, webAPi)
                return data

            }
            pullRefreshMethod.methodName() -> {
                pullRefreshMethod.invoke(jsonParse, callback, webAPi)

            }
        }
        // The !! assumes that toJson never returns null for a ResultData.
        return JsonUtils.toJson(ResultData(-1, errorMsg, ""))!!
    }


    private val shareDialogMethod = object : IJsApiMethod {

        override fun methodName(): String {
            return "showShareDialog"
        }

        override fun invoke(jsonParse: String, callback: IJSCallback?, webAPi: IJsSupportWebApi): String {
            val result = ResultData()
            try {
                val shareRequest = ShareRequest()
                val json = JSONObject(jsonParse)
                val url = json.optString("url")
                shareRequest.url = url
                val text = json.optString("text")
                shareRequest.text = text
                val title = json.optString("title")
                shareRequest.title = title
                val titleUrl = json.optString("titleUrl")
                shareRequest.titleUrl = titleUrl
                val imageUrl = json.optString("imageUrl")
                shareRequest.imageUrl = imageUrl
                // The page may send "image" as a bare base64 string or as a data URI.
                var imageData = json.optString("image")
                // 去掉 data URI 前缀，只保留base64内容
                var matcher = dataUriPrefixPattern.matcher(imageData)
                if (matcher.find()) {
                    val prefixStart = matcher.start()
                    val prefixEnd = matcher.end()
                    val imageDataStart = prefixEnd
                    val length = imageData.length
                    imageData = imageData.substring(imageDataStart, length)
                }
                shareRequest.imageBase64String = imageData
                // optInt gives 0 both for an absent key and for an explicit 0, and in either case
                // the ShareRequest keeps its default shareType.
                if (json.optInt("shareType") != 0) {
                    shareRequest.shareType = json.optInt("shareType")
                }
                // When no share service is registered, no dialog appears, but the reply still
                // carries code 0.
                val shareView = ServiceLocator.getService<IShareView>(IShareView::class.java)
                if (shareView != null) {
                    val activity = webAPi.getActivity()
                    shareView.showShareDialog((activity as FragmentActivity), shareRequest, 0)
                }

            } catch (e: JSONException) {
                e.printStackTrace()
                result.code = -1
            }
            val data = JsonUtils.toJson(result)
            callback?.invokeCallback("'$data'")
            return data!!


        }
    }


    private val navigationBarMethod = object : IJsApiMethod {
        override fun methodName(): String {
            return "setNavigationBar"
        }

        override fun invoke(jsonParse: String, callback: IJSCallback?, webAPi: IJsSupportWebApi): String {
            KLog.debug(logTag, "invoke setNavigationBar")
            val result = ResultData()
            val activity = webAPi.getActivity()
            if (activity != null) {
                // The title change is posted to the UI thread, so the JSON returned here is built
                // before it runs and carries code 0 no matter what happens next. Only the host's
                // setNavigationBar answers the page, and a null callback becomes a no-op because
                // that method needs a non-null one.
                activity.runOnUiThread { webAPi.setNavigationBar(jsonParse, callback ?: object : IJSCallback { override fun invokeCallback(data: String) {} }) }
            } else {
                KLog.warn(logTag, "invalid context.")
                result.code = -1
            }
            val data = JsonUtils.toJson(result)
            return data!!
        }

    }

    private val gotoMethod = object : IJsApiMethod {
        override fun methodName(): String {
            return "goto"
        }


        override fun invoke(jsonParse: String, callback: IJSCallback?, webAPi: IJsSupportWebApi): String {
            val result = ResultData()
            try {
                // A missing "uri" becomes "", which is still handed to the router.
                val uri = JSONObject(jsonParse).optString("uri", "")
                KLog.info(logTag, "goto uri:$jsonParse")
                val routerService = ServiceLocator.getService<IRouterService>(IRouterService::class.java)
                // When no router service exists, nothing happens and the code stays 0; bad JSON or
                // a router exception sets the code to -1.
                routerService?.handlerUri(uri, webAPi.getActivity() as (Context))
            } catch (e: Exception) {
                KLog.error(logTag, "goto error = %s", e.toString())
                result.code = -1
            }

            val data = JsonUtils.toJson(result)
            callback?.invokeCallback("'$data'")
            return data!!
        }
    }


    private val loginPageMethod = object : IJsApiMethod {
        override fun methodName(): String {
            return "showLoginPage"
        }


        override fun invoke(jsonParse: String, callback: IJSCallback?, webAPi: IJsSupportWebApi): String {
            val result = ResultData()
            try {
                val source = JSONObject(jsonParse).optString("source")
                val loginService: ILoginService? = ServiceLocator.getService<ILoginService>(ILoginService::class.java)
                loginService?.startLoginActivity(webAPi.getActivity(), source)
            } catch (e: Exception) {
                // Failures here are only logged, and the reply keeps code 0.
                KLog.error(logTag, "showLoginPage error = %s", e.toString())
            }
            val data = JsonUtils.toJson(result)
            callback?.invokeCallback("'$data'")
            return data!!
        }

    }

    private val pullRefreshMethod = object : IJsApiMethod {
        override fun methodName(): String {
            return "setPullRefreshEnable"
        }


        override fun invoke(jsonParse: String, callback: IJSCallback?, webAPi: IJsSupportWebApi): String {
            val result = ResultData()
            try {
                // A missing "isRefresh" reads as false, which disables pull refresh.
                val isRefresh = JSONObject(jsonParse).optBoolean("isRefresh")
                webAPi.enablePullRefresh(isRefresh)

            } catch (e: Exception) {
                KLog.error(logTag, "setPullRefreshEnable error = %s", e.toString())

            }
            val data = JsonUtils.toJson(result)
            callback?.invokeCallback("'$data'")
            return data!!
        }

    }


    override fun moduleName(): String {
        return name
    }

    override fun release() {
    }
}
