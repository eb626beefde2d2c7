/*
 * Extension helpers for Uri: rebuilding a URI with another scheme, and reading its authority and
 * path as a route string or a target path.
 */
package tv.lorvenor.homeui.api

import android.net.Uri

fun Uri.withScheme(scheme: String): Uri {
    return applyScheme(scheme)
}

private fun Uri.applyScheme(scheme: String?): Uri {
    // A URI with no authority becomes scheme:/path, so path Web/Features gives
    // singomobile:/Web/Features; query and fragment are re-appended in encoded form.
    return if (scheme != null) Uri.parse((if (authority != null) "$scheme://$authority$path" else "$scheme:/$path") + (if (encodedQuery != null) "?$encodedQuery" else "") + (if (encodedFragment != null) "#$encodedFragment" else "")) else this
}

/**
 * Parse out the corresponding route according to path
 */
fun Uri.routePath(): String {
    return if (authority != null) {
        "/$authority$path"
    } else {
        path ?: ""
    }
}

/**
 * Parse out the target address after the corresponding routing protocol (single page)
 */
fun Uri.targetPath(): String {
    val uriString = this.toString()
    val auth = authority
    val index = uriString.indexOf(auth)
    if (index != -1) {
        val separator = uriString.indexOf("?")
        return if (separator != -1) {
            uriString.substring(index + auth.length, separator)
        } else {
            uriString.substring(index + auth.length, uriString.length)
        }
    }
    return this.path
}
