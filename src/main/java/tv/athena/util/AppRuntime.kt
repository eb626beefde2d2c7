package tv.athena.util

import android.content.Context

/**
 * The application context under the name some callers use (the same as AppContext).
 */
object AppRuntime {
    @JvmField
    var appContext: Context? = null
}
