/*
 * Logs the error from the unfollow request of a state-1 button.
 */
package tv.lorvenor.homeui.follow.follower

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

internal val unfollowErrorConsumer = Consumer<Throwable> {
    KLog.error("FollowerFragment", "unFollow error: $it")
}
