/*
 * Logs the code and message of the follow result for a state-2 button, without checking them.
 */
package tv.lorvenor.homeui.follow.follower

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog
import tv.lorvenor.homeui.bean.FollowResult

internal val unfollowSuccessHandler = Consumer<FollowResult> {
    KLog.info("FollowerFragment", "unFollow score: ${it.code},${it.message}")
}
