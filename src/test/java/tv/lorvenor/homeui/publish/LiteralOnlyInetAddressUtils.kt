package tv.lorvenor.homeui.publish

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.net.InetAddress

/**
 * Android counts only a literal address as numeric; Robolectric's own shadow resolves every name, so the OSS SDK
 * takes a host name ("localhost") for an IP and sends no Host header. This keeps Android's rule.
 */
@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false)
object LiteralOnlyInetAddressUtils {
    @JvmStatic
    @Implementation
    fun parseNumericAddressNoThrow(address: String): InetAddress? =
        if (address.contains(':') || address.matches(Regex("[0-9.]+"))) InetAddress.getByName(address) else null
}
