/*
 * Shares through the platform's own share flow. share builds an intent and starts it for a result,
 * and onActivityResult claims only results that carry this handler's request code.
 */
package tv.athena.share.impl

import android.content.Intent
import tv.athena.klog.api.KLog
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.api.IShareListener
import tv.athena.share.api.ShareFailResult
import tv.athena.share.api.ShareProduct
import tv.athena.share.api.model.ShareMediaContent

class SystemShare(override val product: ShareProduct) : ShareHandler(product) {

    private val logTag = "SystemShare"

    override fun share(
        activity: AeFragmentActivity,
        listener: IShareListener,
        content: ShareMediaContent
    ) {
        // The empty package leaves the intent implicit. A null intent means the media type is
        // unsupported, and it is reported as a SHARE_ARCH failure with code 300004.
        ShareIntentBuilder.buildIntent(content, "")?.let { intent ->
            activity.startActivityForResult(intent, requestCode)
        } ?: listener.onShareFail(
            product,
            ShareFailResult(
                ShareFailResult.FailType.SHARE_ARCH,
                300004,
                "unsupported share type"
            )
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
        if (this.requestCode == requestCode) {
            // A matching result is only logged; the listener gets no success or fail call from
            // here.
            KLog.info(logTag, "handleActivityResult resultCode $resultCode, data: $data")
            return true
        }
        return false
    }

    override fun cancel() {
    }

    private val requestCode = 0xC000
}
