/*
 * Logs the error from the follow request of a state-2 button.
 */
package tv.lorvenor.homeui.follow.follower

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

internal val unfollowErrorHandler = Consumer<Throwable> {
    KLog.error("FollowerFragment", "unFollow error: $it")
}
