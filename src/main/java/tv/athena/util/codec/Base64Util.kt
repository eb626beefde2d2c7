/*
 * Forwards byte encoding to android.util.Base64 through one static, Java-callable entry.
 */
package tv.athena.util.codec

import android.util.Base64

object Base64Util {
    /**
     * [flags] are android.util.Base64's (2 = NO_WRAP).
     */
    @JvmStatic
    fun encodeToString(input: ByteArray, flags: Int): String = Base64.encodeToString(input, flags)
}
