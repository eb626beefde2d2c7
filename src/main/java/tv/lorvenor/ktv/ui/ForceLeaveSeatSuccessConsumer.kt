/*
 * Logs "owForceLeaveSeat success" under the PersonalMaterialDialog tag for each Boolean it
 * receives, whatever its value.
 */
package tv.lorvenor.ktv.ui

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

internal object ForceLeaveSeatSuccessConsumer : Consumer<Boolean> {
    override fun accept(ack: Boolean) {
        KLog.i("PersonalMaterialDialog", "owForceLeaveSeat success")
    }
}
