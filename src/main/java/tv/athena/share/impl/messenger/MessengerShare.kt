/*
 * Shares content to Messenger through the Facebook SDK's MessageDialog, using a generic template
 * with one element and one URL button. share stores the listener, creates a dialog bound to
 * callbackManager and callback, then builds and shows the template for the media type. The host
 * must forward activity results to onActivityResult, which hands them to callbackManager so that
 * the callback can report success or error to the stored listener. cancel drops the listener and
 * the dialog, after which later results reach no one.
 */
package tv.athena.share.impl.messenger

import android.content.Intent
import android.net.Uri
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareMessengerGenericTemplateContent
import com.facebook.share.model.ShareMessengerGenericTemplateElement
import com.facebook.share.model.ShareMessengerURLActionButton
import com.facebook.share.widget.MessageDialog
import tv.athena.klog.api.KLog
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.api.IShareListener
import tv.athena.share.api.ShareFailResult
import tv.athena.share.api.ShareProduct
import tv.athena.share.api.model.ShareMediaContent
import tv.athena.share.api.model.ShareMixContent
import tv.athena.share.api.model.ShareUriListMedia
import tv.athena.share.api.model.ShareUriMedia
import tv.athena.share.impl.ShareHandler
import tv.athena.share.impl.ShareImageUtil

class MessengerShare(override val product: ShareProduct) : ShareHandler(product) {

    private var listener: IShareListener? = null
    private var messageDialog: MessageDialog? = null
    private val logTag = "MessengerShare"
    /**
     * Used both as the template page id and as the package name checked before an image is
     * attached.
     */
    private val pageId = "com.facebook.orca"

    /**
     * Created once per handler and shared by every dialog this instance registers.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    private val callback = object : FacebookCallback<Sharer.Result> {

        override fun onSuccess(result: Sharer.Result?) {
            KLog.info(logTag, "onSuccess result $result")
            listener?.onShareSuccess(product)
        }

        // A user cancel is only logged; the listener hears neither success nor failure.
        override fun onCancel() {
            KLog.info(logTag, "onCancel.")
        }

        override fun onError(e: FacebookException?) {
            // The fail code is always 1. A null exception yields the message "null", because
            // toString on a null receiver returns that string.
            KLog.error(logTag, "onError.", e)
            listener?.onShareFail(
                product, ShareFailResult(
                    ShareFailResult.FailType.NATIVE_SDK,
                    1,
                    e.toString()
                )
            )
        }
    }

    override fun share(
        activity: AeFragmentActivity,
        listener: IShareListener,
        content: ShareMediaContent
    ) {
        this.listener = listener
        // Each call replaces the previous dialog, so only the latest share's dialog is kept.
        messageDialog = MessageDialog(activity)
        messageDialog?.registerCallback(callbackManager, callback)
        // Media types other than these three show nothing and never call the listener.
        when (content.media) {
            is ShareUriMedia -> {
                val media = content.media as ShareUriMedia
                val button = ShareMessengerURLActionButton.Builder()
                    .setTitle(content.title)
                    .setUrl(media.uri)
                    .build()
                val element = ShareMessengerGenericTemplateElement.Builder()
                    .setTitle(content.title)
                    .setButton(button)
                    .build()
                // This local shadows the content parameter for the rest of the branch.
                val content = ShareMessengerGenericTemplateContent.Builder()
                    .setPageId(pageId)
                    .setGenericTemplateElement(element)
                    .build()
                messageDialog?.show(content)
            }
            is ShareUriListMedia -> {
                val media = content.media as ShareUriListMedia
                // This button links to the first URI in the list.
                val button = ShareMessengerURLActionButton.Builder()
                    .setTitle(content.title)
                    .setUrl(media.uriList.firstOrNull())
                    .build()
                // The first URI becomes the image only when Messenger is installed and the list
                // has entries; otherwise Uri.EMPTY is used. An empty list therefore gives a null
                // button URL and an empty image.
                val imgUrl = if (ShareImageUtil.isPackageInstalled(pageId) && media.uriList.isNotEmpty()) {
                    media.uriList[0]
                } else {
                    Uri.EMPTY
                }
                val element = ShareMessengerGenericTemplateElement.Builder()
                    .setTitle(content.title)
                    .setImageUrl(imgUrl)
                    .setButton(button)
                    .build()
                val content = ShareMessengerGenericTemplateContent.Builder()
                    .setPageId(pageId)
                    .setGenericTemplateElement(element)
                    .build()
                messageDialog?.show(content)
            }
            is ShareMixContent -> {
                val mixContent = content.media as ShareMixContent
                val button = ShareMessengerURLActionButton.Builder()
                    .setTitle(content.title)
                    .setUrl(mixContent.contentUrl)
                    .build()
                // Unlike the list branch, there is no emptiness check here; when Messenger is
                // installed, mixContent.image is always used.
                val imgUrl = if (ShareImageUtil.isPackageInstalled(pageId)) {
                    mixContent.image
                } else {
                    Uri.EMPTY
                }
                val element = ShareMessengerGenericTemplateElement.Builder()
                    .setTitle(content.title)
                    .setImageUrl(imgUrl)
                    .setButton(button)
                    .build()
                val content = ShareMessengerGenericTemplateContent.Builder()
                    .setPageId(pageId)
                    .setGenericTemplateElement(element)
                    .build()
                messageDialog?.show(content)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
        // callbackManager is a non-null val, so this branch always runs and every request code is
        // reported as handled.
        if (callbackManager != null) {
            callbackManager?.onActivityResult(requestCode, resultCode, data)
            return true
        }
        return false
    }

    override fun cancel() {
        // Results that arrive after this still reach callbackManager, but the callback's
        // listener?. calls then do nothing.
        listener = null
        messageDialog = null
    }
}
