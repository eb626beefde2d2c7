/*
 * Reads connectivity from the active network's capabilities. isNetworkAvailable and its aliases
 * check for the internet capability, and getNetworkType sorts the network into the constants. Both
 * give the false or NETWORK_NONE answer for a null context, a missing service or no active
 * network.
 */
package tv.athena.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager

object NetworkUtil {
    const val NETWORK_NONE = 0
    const val NETWORK_WIFI = 1
    const val NETWORK_2G = 2
    const val NETWORK_3G = 3
    const val NETWORK_4G = 4

    /**
     * Returns the object itself, and reaches Java as the static getInstance().
     */
    @JvmStatic
    val instance: NetworkUtil
        get() = this

    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        // A network counts once it has this capability, even before it is validated, for example
        // behind a captive portal.
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    @JvmStatic
    fun isNetworkConnected(context: Context?): Boolean = isNetworkAvailable(context)

    @JvmStatic
    fun isConnected(context: Context?): Boolean = isNetworkAvailable(context)

    @JvmStatic
    fun isAvailableNetwork(context: Context?): Boolean = isNetworkAvailable(context)

    /**
     * NETWORK_WIFI, NETWORK_2G, NETWORK_3G, NETWORK_4G, or NETWORK_NONE when there is no network.
     */
    @JvmStatic
    fun getNetworkType(context: Context?): Int {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return NETWORK_NONE
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return NETWORK_NONE
        // Ethernet is reported as NETWORK_WIFI, because there is no separate constant for it.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return NETWORK_WIFI
        }
        // Any transport other than these, such as Bluetooth, gives NETWORK_NONE.
        if (!caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return NETWORK_NONE
        // The cellular generation comes from TelephonyManager.networkType. A missing manager gives
        // null, which falls to NETWORK_3G.
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        @Suppress("DEPRECATION")
        return when (tm?.networkType) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> NETWORK_2G
            // NR is grouped with LTE as NETWORK_4G. Unknown types and every other type count as
            // 3G.
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_NR -> NETWORK_4G
            else -> NETWORK_3G
        }
    }

    /**
     * The SIM operator code (MCC+MNC), empty when unknown.
     */
    @JvmStatic
    fun getOperator(context: Context?): String =
        (context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.simOperator ?: ""
}
