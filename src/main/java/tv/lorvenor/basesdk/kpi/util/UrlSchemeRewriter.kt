/*
 * Rewrites a URL's scheme between http and https when a per-host flag map allows it. Both rewrite
 * methods extract the host, look it up in the map and replace only the leading scheme prefix. A
 * host is enabled when its own entry equals 1, or, when it has no entry, when the force entry
 * equals 1. A null or empty map disables every host.
 */
package tv.lorvenor.basesdk.kpi.util

import java.net.URI
import java.util.concurrent.ConcurrentMap

/**
 * @Description URL HTTPS／HTTP改写工具类
 */
object UrlSchemeRewriter {

    private var forceHost = "force"
    private var httpPrefix = "http:"
    private var httpsPrefix = "https:"

    private var hostFlags: ConcurrentMap<String, Int>? = null

    /**
     * 获取url host
     */
    fun extractHost(url: String?): String? {
        var host: String? = null
        if (url?.startsWith("http") == true) {
            try {
                URI(url).run {
                    host = this.host ?: url
                }
            } catch (throwable: Throwable) {
                host = url
            }
        }
        return host
    }

    /**
     * [host] 配置对应的host名称
     * return 对应的host地址开关状态 true:开启(表示需要改写协议)
     */
    fun isHostEnabled(host: String): Boolean {
        hostFlags?.let { hostFlags ->
            if (hostFlags.isNullOrEmpty()) {
                return false
            }
            // An exact entry wins even when it is not 1, so with a.b mapped to 0 and force to 1,
            // a.b is off while c.d is on.
            if (hostFlags.containsKey(host)) {
                return hostFlags[host]?.let {
                    it == 1
                } ?: false
            } else {
                if (hostFlags.containsKey(forceHost)) {
                    return hostFlags[forceHost]?.let {
                        it == 1
                    } ?: false
                }
            }
            return false
        } ?: return false
    }

    /**
     * 将离线url或url的http升级为https
     * [urlString]离线url或url
     * return https url
     */
    fun upgradeToHttps(urlString: String?): String? {
        var upgradeUrlString = urlString
        if (!upgradeUrlString.isNullOrEmpty() && upgradeUrlString.startsWith(httpPrefix)) {
            val host = extractHost(upgradeUrlString)
            if (!host.isNullOrEmpty() && !host.startsWith(httpsPrefix)) {
                if (isHostEnabled(host)) {
                    upgradeUrlString = upgradeUrlString.replaceFirst(Regex(httpPrefix), httpsPrefix)
                }
            }
        }
        return upgradeUrlString
    }

    /**
     * 将离线url或url的https降级为http(强制请求非https协议)
     * [urlString]离线url或url
     * return http url
     */
    fun downgradeToHttp(urlString: String?): String? {
        var downgradeUrlString = urlString
        if (!downgradeUrlString.isNullOrEmpty() && downgradeUrlString.startsWith(httpsPrefix)) {
            val host = extractHost(downgradeUrlString)
            if (!host.isNullOrEmpty() && !host.startsWith(httpPrefix)) {
                // Reads the same host flag as upgradeToHttps, so one entry enables rewriting in
                // both directions.
                if (isHostEnabled(host)) {
                    downgradeUrlString = downgradeUrlString.replaceFirst(Regex(httpsPrefix), httpPrefix)
                }
            }
        }
        return downgradeUrlString
    }

}
