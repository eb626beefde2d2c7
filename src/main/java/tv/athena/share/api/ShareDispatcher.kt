/*
 * Static entry point that forwards share requests to a pluggable IShare delegate.
 */
package tv.athena.share.api

import kotlin.jvm.JvmStatic
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.api.hide.IShare
import tv.athena.share.api.model.ShareMediaContent

object ShareDispatcher {

    private var shareDelegate: IShare? = null

    /**
     * Passing null detaches the delegate, and later share calls then do nothing.
     */
    fun setShare(share: IShare?) {
        shareDelegate = share
    }

    @JvmStatic
    fun share(activity: AeFragmentActivity, product: ShareProduct, content: ShareMediaContent, shareListener: IShareListener) {
        // The ?. call means that, with no delegate set, the share is dropped and the listener is
        // never called back.
        shareDelegate?.share(activity, product, content, shareListener)
    }

}
