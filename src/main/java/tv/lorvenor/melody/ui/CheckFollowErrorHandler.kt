/*
 * Acts as the RxJava error callback for SingFragment's follow click: the shared instance casts
 * each received value to Throwable and logs a fixed failure line.
 */
package tv.lorvenor.melody.ui

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

internal class CheckFollowErrorHandler<T> : Consumer<T> {

    @Throws(Exception::class)
    override fun accept(follow: T) {
        onCheckFollowError(follow as Throwable)
    }

    fun onCheckFollowError(follow: Throwable) {
        KLog.error(SingFragment.TAG, "checkFollow fail.")
    }

    companion object {
        val instance = CheckFollowErrorHandler<Throwable>()
    }
}
