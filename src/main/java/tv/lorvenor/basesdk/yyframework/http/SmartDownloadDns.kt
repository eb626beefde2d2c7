/*
 * Acts as an OkHttp Dns that resolves through a replaceable delegate, which is Dns.SYSTEM until
 * setDnsAndTestUrls runs. For hosts that SmartDownloadSource reports as cached, the resolved
 * addresses are reordered by measured speed.
 */
package tv.lorvenor.basesdk.yyframework.http

import tv.athena.klog.api.KLog
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns

object SmartDownloadDns : Dns {
    private val TAG = "SmartDownloadDns"
    private var currentDns = Dns.SYSTEM
    private val downloadSource = SmartDownloadSource()

    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        // Failures from the delegate propagate as UnknownHostException.
        var addresses = currentDns.lookup(hostname)
        if (downloadSource.isHostCached(hostname)) {
            val sortBySpeed = downloadSource.sortBySpeed(addresses)
            addresses = sortBySpeed
            KLog.info(TAG, "Found Host: ${addresses[0]}")
        }
        return addresses
    }

    /**
     * 注册基本的Dns以及测速用的资源地址
     */
    fun setDnsAndTestUrls(dnsImpl: Dns, testResourceUrls: List<String>) {
        // Shared singleton state: every later lookup uses this delegate.
        currentDns = dnsImpl
        downloadSource.registerTestUrls(testResourceUrls)
    }

}
