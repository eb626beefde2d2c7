/*
 * Maps a numeric error code to a display message: 100 and 200 read string resources, 300 returns
 * the stored message, and any other code gives a fixed text.
 */
package tv.lorvenor.homeui.search.api

import android.content.Context
import tv.lorvenor.homeui.R

class ApiError(val code: Int = 400, private val msg: String = "data access error") {

    fun getErrorMessage(context: Context): String {
        return when (code) {
            100 -> context.getString(R.string.server_network_unavailable)
            200 -> context.getString(R.string.server_error_toast)
            300 -> msg
            400 -> "data access error"
            else -> "data access error"
        }
    }

    companion object
}
