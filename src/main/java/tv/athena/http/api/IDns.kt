package tv.athena.http.api

import java.net.InetAddress
import java.net.UnknownHostException

/**
 * Pluggable host resolution, installed through IHttpConfig.setDns. A lookup that fails throws
 * UnknownHostException.
 */
interface IDns {

    /**
     * Returns the Address for [host].
     */
    @Throws(UnknownHostException::class)
    fun lookup(host: String?): List<InetAddress>?
}
