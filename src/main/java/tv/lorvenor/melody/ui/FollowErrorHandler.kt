package tv.lorvenor.melody.ui

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

/**
 * Only logs; the buttons keep the "follow" state set before the lookup. Swallows and logs the
 * error so the subscription has an onError handler.
 */
object FollowErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        KLog.info("PersonalMaterialDialog", "followState error: $t")
    }

    fun onFollowStateError(follow: Throwable) {
        KLog.info(SingFragment.TAG, "followState error: $follow")
    }

    /**
     * One shared instance; it has no state.
     */
    val instance: FollowErrorHandler
        get() = this
}
