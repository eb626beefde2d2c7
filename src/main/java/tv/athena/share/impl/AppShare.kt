/*
 * share runs three checks before it launches anything, and each failed check ends with onShareFail
 * and a return. Only when all three pass is the intent started with this handler's request code.
 * onActivityResult only claims the result that comes back under that code and tells the listener
 * nothing, and cancel does nothing.
 */
package tv.athena.share.impl

import android.content.Intent
import tv.athena.klog.api.KLog
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.api.IShareListener
import tv.athena.share.api.ShareFailResult
import tv.athena.share.api.ShareProduct
import tv.athena.share.api.model.ShareMediaContent

/**
 * Shares to one app by ACTION_SEND, as InstagramShare does. Products without an app package here
 * fail as an unsupported share (300004).
 */
internal open class AppShare(override val product: ShareProduct, private val appPackage: String, private val requestCode: Int) : ShareHandler(product) {

    override fun share(activity: AeFragmentActivity, listener: IShareListener, content: ShareMediaContent) {
        if (appPackage.isEmpty()) {
            listener.onShareFail(product, ShareFailResult(ShareFailResult.FailType.SHARE_ARCH, 300004, "unsupported share type"))
            return
        }
        // Code 300001 means the target package is missing on the device. This is checked before
        // any intent is built.
        if (!ShareImageUtil.isPackageInstalled(appPackage)) {
            listener.onShareFail(product, ShareFailResult(ShareFailResult.FailType.SHARE_ARCH, 300001, "$appPackage has not installed."))
            return
        }
        val intent = ShareIntentBuilder.buildIntent(content, appPackage, false)
        // A null intent means ShareIntentBuilder could not build one for this content, and it is
        // reported like an unsupported product.
        if (intent == null) {
            listener.onShareFail(product, ShareFailResult(ShareFailResult.FailType.SHARE_ARCH, 300004, "unsupported share type"))
            return
        }
        try {
            activity.startActivityForResult(intent, requestCode)
        } catch (e: Exception) {
            KLog.i("AppShare", "share $product fail, $e")
            listener.onShareFail(product, ShareFailResult(ShareFailResult.FailType.SHARE_ARCH, 1, "$e"))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
        // True stops AeFragmentActivity from offering the result to later callbacks, so each
        // handler keeps its own code. The subclasses use 7169 to 7178.
        return this.requestCode == requestCode
    }

    override fun cancel() {
    }
}
