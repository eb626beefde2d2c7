/*
 * Logs any throwable passed to it, including its message, and takes no other action.
 */
package tv.lorvenor.melody.ui

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

object GiftErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        KLog.info("PersonalMaterialDialog", "Network error when getting gift, ${t.message}")
    }
}
