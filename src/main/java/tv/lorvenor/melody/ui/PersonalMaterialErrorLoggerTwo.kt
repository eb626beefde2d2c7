/*
 * Logs each Throwable passed to it as a network error under the PersonalMaterialDialog tag.
 */
package tv.lorvenor.melody.ui

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

internal object PersonalMaterialErrorLoggerTwo : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        KLog.error("PersonalMaterialDialog", "NetWork error, $it")
    }
}
