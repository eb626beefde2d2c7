/*
 * Acts as the fallback executor when nothing matches: its authority and path are empty text, and
 * executing it only logs an error.
 */
package tv.lorvenor.homeui.api

import android.content.Context
import android.net.Uri
import tv.athena.klog.api.KLog
import tv.lorvenor.widget.text.emptyText

class NoMatchExecutor : IExecutor {
    override fun getAuthority(): String {
        return String.emptyText()
    }

    override fun getPath(): String {
        return String.emptyText()
    }

    override fun execute(context: Context?, uri: Uri) {
        KLog.e("RouterService", "no match")
    }
}
