/*
 * Copies shared text or a URI string to the system clipboard as plain text. The companion's
 * copyText does the clipboard work, and share picks which string to copy from the media type.
 * Nothing is kept between calls.
 */
package tv.athena.share.impl.copy

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import kotlin.jvm.JvmStatic
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.api.IShareListener
import tv.athena.share.api.ShareProduct
import tv.athena.share.api.model.ShareMediaContent
import tv.athena.share.api.model.ShareTextMedia
import tv.athena.share.api.model.ShareUriMedia
import tv.athena.share.impl.ShareHandler
import tv.athena.util.AppContext

class ClipboardShare(override val product: ShareProduct) : ShareHandler(product) {
    override fun cancel() {

    }

    companion object ClipboardWriter {
        @JvmStatic
        fun copyText(content: String) {
            // Any Exception thrown while getting the service, casting or setting the clip is
            // caught and dropped, so callers never see a clipboard failure.
            try {
                AppContext.application.getSystemService(Context.CLIPBOARD_SERVICE).let {
                    val clipboardManager: ClipboardManager = it as ClipboardManager
                    // Each call replaces the whole primary clip with a single plain-text item
                    // labelled "content".
                    val clipData: ClipData = ClipData.newPlainText("content", content)
                    clipboardManager.setPrimaryClip(clipData)
                }
            } catch (ignored: Exception) {
            }
        }
    }

    override fun share(activity: AeFragmentActivity, listener: IShareListener, content: ShareMediaContent) {
        // URI media is copied as its toString() form. Any media type other than the two below
        // matches no branch, so nothing is copied.
        when (val shareMedia = content.media) {
            is ShareUriMedia -> {
                copyText(shareMedia.uri.toString())
            }
            is ShareTextMedia -> {
                copyText(shareMedia.text)
            }
        }
    }

    /**
     * Returns false because this handler starts no activity and so has no result to claim.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
        return false
    }
}
