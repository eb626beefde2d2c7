/*
 * Logs each received Throwable as an owForceLeaveSeat error, with its text, at info level under
 * the PersonalMaterialDialog tag.
 */
package tv.lorvenor.ktv.ui

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

internal object ForceLeaveSeatErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        KLog.i("PersonalMaterialDialog", "owForceLeaveSeat error $error")
    }
}
