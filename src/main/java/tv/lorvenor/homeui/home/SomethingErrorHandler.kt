/*
 * Kotlin function object that logs any error, including null, under a generic message.
 */
package tv.lorvenor.homeui.home

import tv.athena.klog.api.KLog

object SomethingErrorHandler : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        KLog.error("LorvenorHomeActivity", "Something Error", error)
    }
}
