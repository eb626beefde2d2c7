/*
 * Parses the given string into a Uri once, passes it through withScheme, and answers the
 * executor's authority and path from that stored Uri.
 */
package tv.lorvenor.homeui.api

import android.net.Uri
import tv.athena.klog.api.KLog

abstract class BaseUriExecutor(private val uriString: String) : IExecutor {
    private var uri: Uri = Uri.parse(uriString).withScheme("singomobile")

    init {
        KLog.i("RouterService", "init ${uri.scheme} ${uri.authority} ${uri.path} $uri")
    }

    override fun getAuthority(): String {
        uri.lastPathSegment
        // A missing authority becomes an empty string.
        return uri.authority ?: ""
    }

    override fun getPath(): String {
        var path = uri.targetPath()
        // Strips one leading slash only when more follows, so "/a/b" becomes "a/b" but "/" stays
        // "/".
        if (path.length > 1 && path[0] == '/') {
            path = path.substring(1)
        }
        return path
    }
}
