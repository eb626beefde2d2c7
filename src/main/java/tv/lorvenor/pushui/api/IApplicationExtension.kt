package tv.lorvenor.pushui.api

import tv.athena.core.extension.Extension

/**
 * An extension with a single onTerminate hook for implementers.
 */
interface IApplicationExtension : Extension {
    fun onTerminate()
}
