package tv.athena.util.digest

import java.security.MessageDigest

object MD5Utils {
    /**
     * MD5 of the UTF-8 bytes of [text], as 32 lowercase hex digits.
     */
    @JvmStatic
    fun getMD5String(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
