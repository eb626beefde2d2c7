/*
 * Logs failures from fetching follower and following counts, with the error and its message, as an
 * RxJava error Consumer.
 */
package tv.lorvenor.homeui.home

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

// 关注数
object FollowCountError : Consumer<Throwable> {

    override fun accept(t: Throwable) = onFollowCountError(t)

    private fun onFollowCountError(error: Throwable) {
        KLog.error("LorvenorHomeActivity", "getNumOfFollowerAndFollowing error", error, error.message)
    }
}
