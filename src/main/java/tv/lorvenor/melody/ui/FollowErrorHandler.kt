package tv.lorvenor.melody.ui

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

/**
 * Only logs; the buttons keep the "follow" state set before the lookup.
 */
object FollowErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        KLog.info("PersonalMaterialDialog", "followState error: $t")
    }
}
