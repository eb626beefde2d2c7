/*
 * Launches an intent for the Instagram app and claims the matching activity result. share checks
 * first that the app is installed, then rejects file media, then asks ShareIntentBuilder for an
 * intent aimed at that package. Each failure is reported to the listener with SHARE_ARCH and a
 * code. onActivityResult only logs the result, and the listener is not called after a successful
 * launch.
 */
package tv.athena.share.impl.instagram

import android.content.Intent
import tv.athena.klog.api.KLog
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.api.IShareListener
import tv.athena.share.api.ShareFailResult
import tv.athena.share.api.ShareProduct
import tv.athena.share.api.model.ShareFileMedia
import tv.athena.share.api.model.ShareMediaContent
import tv.athena.share.impl.ShareHandler
import tv.athena.share.impl.ShareImageUtil
import tv.athena.share.impl.ShareIntentBuilder

class InstagramShare(override val product: ShareProduct) : ShareHandler(product) {

    private val logTag = "InstagramShare"

    /**
     * Fixed request code. onActivityResult uses it to tell this handler's result from other
     * activities' results.
     */
    private val requestCode = 7168

    override fun share(activity: AeFragmentActivity, listener: IShareListener, content: ShareMediaContent) {

        if (!ShareImageUtil.isPackageInstalled("com.instagram.android")) {
            listener.onShareFail(product, ShareFailResult(ShareFailResult.FailType.SHARE_ARCH, 300001, "instagram has not installed."))
            return
        }
        // File media is rejected before any intent is built, with the same code 300004 as an
        // unsupported type.
        if (content.media is ShareFileMedia) {
            listener.onShareFail(product, ShareFailResult(ShareFailResult.FailType.SHARE_ARCH, 300004, "unsupported share type"))
            return
        }
        try {
            // A null intent means the builder could not handle this content, and that is reported
            // as 300004.
            val intent = ShareIntentBuilder.buildIntent(content, "com.instagram.android", false)
            if (intent == null) {
                listener.onShareFail(product, ShareFailResult(ShareFailResult.FailType.SHARE_ARCH, 300004, "unsupported share type"))
                return
            }
            activity.startActivityForResult(intent, requestCode)
        } catch (e: Exception) {
            KLog.i(logTag, "share instagram fail, $e")
            listener.onShareFail(product, ShareFailResult(ShareFailResult.FailType.SHARE_ARCH, 1, "$e"))
        }
    }

    override fun cancel() {

    }

    /**
     * Returns true only for 7168, marking the result as handled. Other codes return false and are
     * left to other handlers.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
        return if (this.requestCode == requestCode) {
            KLog.i(logTag, "handleActivityResult resultCode $resultCode, data: $data")
            true
        } else {
            false
        }
    }
}
