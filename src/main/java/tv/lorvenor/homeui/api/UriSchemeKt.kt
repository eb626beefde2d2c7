/*
 * Tells whether a Uri's scheme is exactly http or https.
 */
package tv.lorvenor.homeui.api

import android.net.Uri

fun Uri.isHttpUri(): Boolean {
    // Case-sensitive, so "HTTP" does not match.
    return this.scheme == "http" || this.scheme == "https"
}
