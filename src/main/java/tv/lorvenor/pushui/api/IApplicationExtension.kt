package tv.lorvenor.pushui.api

import tv.athena.core.extension.Extension

/**
 * An extension of the application: created with it, and told when it terminates.
 */
interface IApplicationExtension : Extension {
    fun onCreate()

    fun onTerminate()
}
