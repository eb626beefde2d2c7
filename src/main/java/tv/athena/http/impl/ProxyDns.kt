/*
 * Adapts an IDns resolver to OkHttp's Dns interface, so host names are resolved through it.
 */
package tv.athena.http.impl

import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns
import tv.athena.http.api.IDns

/**
 * Dns class.
 * Falls back to [Dns.SYSTEM] when [proxyDns] returns null.
 */
class ProxyDns(private val proxyDns: IDns) : Dns {

    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String?): List<InetAddress> {
        var addresses: List<InetAddress>? = proxyDns.lookup(hostname)
        // An empty list from proxyDns is returned as is; only null triggers the system lookup.
        if (addresses == null) {
            addresses = Dns.SYSTEM.lookup(hostname)
        }
        return addresses
    }
}
