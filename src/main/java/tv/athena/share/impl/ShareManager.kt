/*
 * Routes share requests to a per-product handler and relays results back to the caller. share
 * stores the caller's listener weakly and hooks callback into the activity. It then gets a handler
 * from obtainHandler and passes this object to it as the listener. Success and failure reports
 * come back here and go to the stored listener if it still exists. register must run first so that
 * ShareDispatcher and ShareRegistry hold this object.
 */
package tv.athena.share.impl

import android.content.Intent
import java.lang.ref.WeakReference
import tv.athena.core.activity.ActivityResultCallback
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.api.IShareListener
import tv.athena.share.api.ShareDispatcher
import tv.athena.share.api.ShareFailResult
import tv.athena.share.api.ShareProduct
import tv.athena.share.api.hide.IShare
import tv.athena.share.api.model.ShareMediaContent
import tv.athena.share.impl.copy.ClipboardShare
import tv.athena.share.impl.facebook.FacebookShare
import tv.athena.share.impl.instagram.InstagramShare
import tv.athena.share.impl.line.LineShare
import tv.athena.share.impl.messenger.MessengerShare
import tv.athena.share.impl.qq.QQShare
import tv.athena.share.impl.qq.QZoneShare
import tv.athena.share.impl.twitter.TwitterShare
import tv.athena.share.impl.vk.VKShare
import tv.athena.share.impl.wechat.WeChatFavorite
import tv.athena.share.impl.wechat.WeChatMoments
import tv.athena.share.impl.wechat.WeChatShare
import tv.athena.share.impl.weibo.WeiBoShare
import tv.athena.share.impl.whatsapp.WhatsAppShare

object ShareManager : IShareListener, IShare {

    /**
     * Held weakly so a pending share does not keep the caller alive; results that arrive after it
     * is collected or cleared are dropped.
     */
    private var listenerRef: WeakReference<IShareListener>? = null

    /**
     * Registered on each activity passed to share, it routes results to whichever handler is
     * current when they arrive.
     */
    private val callback = object : ActivityResultCallback() {
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
            // With no handler yet, the result is reported as not handled.
            return currentHandler?.onActivityResult(requestCode, resultCode, data) ?: false
        }

        override fun onRelease() {
            // The cancelled handler stays cached and may be reused by the next share of the same
            // product.
            currentHandler?.cancel()
            listenerRef?.clear()
        }
    }

    fun register() {
        ShareDispatcher.setShare(this)
        ShareRegistry.setShare(this)
    }

    override fun share(activity: AeFragmentActivity, product: ShareProduct, content: ShareMediaContent, shareListener: IShareListener) {
        // Each call replaces the previous listener, so only the latest share receives results.
        listenerRef = WeakReference<IShareListener>(shareListener)
        activity.registerCallback(callback)
        val handler = obtainHandler(product)
        // obtainHandler in fact never returns null, because every branch builds a handler.
        handler?.share(activity, this, content)
    }

    /**
     * 根据 product 获取 handler
     */
    private var currentHandler: ShareHandler? = null

    private fun obtainHandler(product: ShareProduct): ShareHandler? {
        val handlerTem = currentHandler
        // Reuses the cached handler only when it was built for the same product, compared by
        // identity. For example, a FACEBOOK share after a LINE share builds a new FacebookShare.
        if (handlerTem != null && handlerTem.product === product) {
            return currentHandler
        }

        // Products without their own branch fall back to the system share.
        currentHandler = when (product) {
            ShareProduct.FACEBOOK -> FacebookShare(product)
            ShareProduct.MESSENGER -> MessengerShare(product)
            ShareProduct.SYSTEM -> SystemShare(product)
            ShareProduct.TWITTER -> TwitterShare(product)
            ShareProduct.INSTAGRAM -> InstagramShare(product)
            ShareProduct.LINE -> LineShare(product)
            ShareProduct.WHATSAPP -> WhatsAppShare(product)
            ShareProduct.VK -> VKShare(product)
            ShareProduct.COPY -> ClipboardShare(product)
            ShareProduct.WECHAT_FRIENDS -> WeChatShare(product)
            ShareProduct.WECHAT_MOMENTS -> WeChatMoments(product)
            ShareProduct.WECHAT_FAVORITE -> WeChatFavorite(product)
            ShareProduct.WEIBO -> WeiBoShare(product)
            ShareProduct.QQ -> QQShare(product)
            ShareProduct.QZONE -> QZoneShare(product)
            else -> SystemShare(product)
        }
        return currentHandler
    }


    override fun onShareSuccess(product: ShareProduct) {
        listenerRef?.get()?.onShareSuccess(product)
    }

    override fun onShareFail(product: ShareProduct, fail: ShareFailResult) {
        listenerRef?.get()?.onShareFail(product, fail)
    }
}
