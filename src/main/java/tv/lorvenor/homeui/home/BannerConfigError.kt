/*
 * Logs a banner configuration failure with its message; usable wherever an RxJava error Consumer
 * is expected.
 */
package tv.lorvenor.homeui.home

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

object BannerConfigError : Consumer<Throwable> {
    override fun accept(t: Throwable) = onBannerConfigError(t)

    private fun onBannerConfigError(error: Throwable) {
        KLog.error("LorvenorHomeActivity", "banner config error, message: %s", error, error.message)
    }
}
