package tv.lorvenor.pushui.api

import tv.athena.core.app.IApplicationLifecycle
import tv.athena.core.extension.Extension

/**
 * An extension of the application: created with it, and told when it terminates.
 */
interface IApplicationExtension : Extension, IApplicationLifecycle {
    fun onTerminate()
}
