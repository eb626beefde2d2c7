/*
 * Adds a set of client and device headers to every request passing through this OkHttp
 * interceptor. intercept copies the request with its method and body, sets each entry of headers
 * on the copy and passes it down the chain. The headers property is rebuilt on every read. As a
 * result, the device, network and app-version values are current for each request, and traceid is
 * newly generated each time.
 */
package tv.lorvenor.basesdk.http.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.hiido.api.IHiidoService
import tv.athena.util.AppRuntime
import tv.athena.util.DeviceUtils
import tv.athena.util.NetworkUtil
import tv.athena.util.VersionUtil
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.yyframework.util.generateRequestId
import tv.lorvenor.basesdk.yyframework.util.getPreEnvPrefix
import java.util.LinkedHashMap

/**
 * A simple interceptor for OkHttp to:
 *
 * - Add Hiido HTTP headers
 *
 */
class HiidoHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val requestBuilder = originalRequest.newBuilder().method(originalRequest.method(), originalRequest.body())

        for ((key, value) in headers) {
            // header() replaces any existing value with the same name rather than adding a second
            // one.
            requestBuilder.header(key, value)
        }

        val newRequest = requestBuilder.build()

        return chain.proceed(newRequest)
    }

    val headers: Map<String, String>
        get() {
            val context = BasicConfig.getInstance().run {
                appContext
            }
            // A version name that is null or holds characters OkHttp rejects in header values is
            // sent as "0.0.0"; for example, "1.2\n" becomes "0.0.0".
            val version = VersionUtil.getAppVersion(context).versionName.let {
                if (isValidVersion(it).not()) {
                    "0.0.0"
                } else {
                    it
                }
            }

            val hdid = ServiceLocator.getService(IHiidoService::class.java)?.getHdid()

            // LinkedHashMap keeps insertion order, so the headers are applied in the order written
            // below.
            val headers: MutableMap<String, String> = LinkedHashMap()
            headers["compAppid"] = "YOUR_COMP_APP_ID"
            headers["stype"] = "1"  // 平台 1:Android
            headers["version"] = version  // 客户端版本
            headers["hdid"] = hdid!!
            headers["machine"] = DeviceUtils.getModel() // 手机型号
            headers["osVersion"] = DeviceUtils.getOsVersion() // 系统版本
            headers["country"] = DeviceUtils.getCountry() // 国家
            headers["language"] = DeviceUtils.getLanguage() // 语言
            headers["netType"] = NetworkUtil.getNetworkType(BasicConfig.getInstance().appContext).toString() // 网络类型
            headers["traceid"] = AppRuntime.generateRequestId() // 链路追踪ID
            headers["X-Server-Env"] = AppRuntime.getPreEnvPrefix() // 服务端环境

            return headers
        }

    // 含控制字符（制表符除外）的版本号视为无效
    private fun isValidVersion(s: String?): Boolean {
        if (s == null) {
            return false
        }
        for (i in 0 until s.length) {
            val c = s[i]
            // Printable ASCII and tab pass; any other control character, or anything from DEL
            // upward (including all non-ASCII letters), fails.
            if (c <= '\u001f' && c != '\t' || c >= '\u007f') {
                return false
            }
        }
        return true
    }

    companion object {
        private const val HDID_PREF_KEY = "HIIDO_HDID_PREF_KEY"
    }
}
