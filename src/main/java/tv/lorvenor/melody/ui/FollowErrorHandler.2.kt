package tv.lorvenor.melody.ui

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

/**
 * Swallows and logs the error so the subscription has an onError handler. The cast assumes it is
 * only used as an onError consumer.
 */
internal class FollowErrorHandler<T> : Consumer<T> {

    @Throws(Exception::class)
    override fun accept(follow: T) {
        onFollowStateError(follow as Throwable)
    }

    fun onFollowStateError(follow: Throwable) {
        KLog.info(SingFragment.TAG, "followState error: $follow")
    }

    companion object {
        /**
         * One shared instance; it has no state.
         */
        val instance = FollowErrorHandler<Throwable>()
    }
}
