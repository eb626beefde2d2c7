/*
 * Shares content through the Facebook SDK's ShareDialog and turns the SDK's outcome into
 * IShareListener calls. share stores the listener, builds a new dialog registered on the shared
 * callbackManager, and shows link, photo or video content according to the media type. The SDK's
 * result only reaches the callback after the host passes its activity result to onActivityResult,
 * so share must come before that call. cancel clears the stored listener and dialog, and outcomes
 * that arrive later are then dropped by the callback's safe calls.
 */
package tv.athena.share.impl.facebook

import android.content.Intent
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.model.ShareVideo
import com.facebook.share.model.ShareVideoContent
import com.facebook.share.widget.ShareDialog
import tv.athena.klog.api.KLog
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.api.IShareListener
import tv.athena.share.api.ShareFailResult
import tv.athena.share.api.ShareProduct
import tv.athena.share.api.model.ShareImageMedia
import tv.athena.share.api.model.ShareMediaContent
import tv.athena.share.api.model.ShareMixContent
import tv.athena.share.api.model.ShareUriListMedia
import tv.athena.share.api.model.ShareUriMedia
import tv.athena.share.impl.ShareHandler
import tv.athena.share.impl.ShareImageUtil

class FacebookShare(override val product: ShareProduct) : ShareHandler(product) {

    /**
     * Created once per handler and reused by every dialog this handler registers, so
     * onActivityResult can route any result through it.
     */
    private val callbackManager = CallbackManager.Factory.create()

    private var dialog: ShareDialog? = null
    private var listener: IShareListener? = null

    override fun cancel() {
        listener = null
        dialog = null
    }

    /**
     * Maps SDK outcomes to the stored listener: success goes to onShareSuccess, user cancel to
     * SHARE_ARCH 300005, and an SDK error to NATIVE_SDK 1.
     */
    private val callback: FacebookCallback<Sharer.Result> = object : FacebookCallback<Sharer.Result> {
        override fun onSuccess(result: Sharer.Result?) {
            KLog.i(TAG, "onSuccess result $result")
            listener?.onShareSuccess(product)
        }

        override fun onCancel() {
            KLog.i(TAG, "onCancel.")
            listener?.onShareFail(product, ShareFailResult(ShareFailResult.FailType.SHARE_ARCH, 300005, "user cancel share"))
        }

        override fun onError(error: FacebookException?) {
            KLog.e(TAG, "onError.", error)
            // If error is null, Kotlin's toString on a nullable yields the text "null".
            listener?.onShareFail(product, ShareFailResult(ShareFailResult.FailType.NATIVE_SDK, 1, error.toString()))
        }
    }

    override fun share(activity: AeFragmentActivity, listener: IShareListener, content: ShareMediaContent) {
        this.listener = listener
        // Each call makes a new dialog and replaces the previous reference.
        dialog = ShareDialog(activity)
        dialog?.registerCallback(callbackManager, callback)

        // The hashtag comes from the content's referrer and is attached to every kind of content
        // built below.
        val tag: ShareHashtag = ShareHashtag.Builder().setHashtag(content.referrer).build()

        when (val shareMedia = content.media) {
            is ShareUriMedia -> {
                val shareLinkContent = ShareLinkContent.Builder()
                        .setContentUrl(shareMedia.uri)
                        .setShareHashtag(tag)
                        .build()
                dialog?.show(shareLinkContent, ShareDialog.Mode.AUTOMATIC)
            }
            is ShareUriListMedia -> {
                // The photo path needs the Facebook app. When it is missing, the listener gets
                // SHARE_ARCH 300001 and no dialog is shown.
                if (!ShareImageUtil.isPackageInstalled(FACEBOOK_PACKAGE_NAME)) {
                    this.listener?.onShareFail(product, ShareFailResult(ShareFailResult.FailType.SHARE_ARCH, 300001, "facebook has not install, cannot share by photo"))
                    return
                }
                // Each URI becomes one SharePhoto, kept in list order.
                val photoList: MutableList<SharePhoto> = mutableListOf()
                shareMedia.uriList.forEach {
                    photoList.add(SharePhoto.Builder().setImageUrl(it).build())
                }
                val sharePhotoContent = SharePhotoContent.Builder()
                        .setPhotos(photoList)
                        .setShareHashtag(tag)
                        .build()
                dialog?.show(sharePhotoContent, ShareDialog.Mode.AUTOMATIC)
            }
            is ShareImageMedia -> {
                // Fails with 300001 if the app is missing or the image URI's string form is blank.
                // Otherwise the media's imageUri is set as the video's local URL.
                if (!ShareImageUtil.isPackageInstalled(FACEBOOK_PACKAGE_NAME)
                        || shareMedia.imageUri.toString().isBlank()) {
                    this.listener?.onShareFail(product, ShareFailResult(ShareFailResult.FailType.SHARE_ARCH, 300001, "facebook has not install, cannot share by video"))
                    return
                }
                val shareVideo = ShareVideo.Builder().setLocalUrl(shareMedia.imageUri).build()

                val shareVideoContent = ShareVideoContent.Builder()
                        .setContentTitle(content.title)
                        .setContentDescription(content.description)
                        .setShareHashtag(tag)
                        .setVideo(shareVideo).build()
                dialog?.show(shareVideoContent, ShareDialog.Mode.AUTOMATIC)
            }

            is ShareMixContent -> {
                // Photo content is built only when the app is installed and the mode is Image.
                // Every other case falls to the link branch.
                if (ShareImageUtil.isPackageInstalled(FACEBOOK_PACKAGE_NAME) &&
                        shareMedia.mixMode == ShareMixContent.MixMode.Image) {
                    val shareMixContent = SharePhotoContent.Builder()
                            .addPhoto(SharePhoto.Builder().setImageUrl(shareMedia.image).build())
                            .setShareHashtag(tag)
                            .build()
                    dialog?.show(shareMixContent, ShareDialog.Mode.AUTOMATIC)
                } else {
                    // Both conditions must hold to fail. For example, with the app installed, mode
                    // not Image and a blank contentUrl, this check is false and link content is
                    // still built from that URL.
                    if (!ShareImageUtil.isPackageInstalled(FACEBOOK_PACKAGE_NAME) && shareMedia.contentUrl.toString().isBlank()) {
                        KLog.e(TAG, "url is empty")
                        this.listener?.onShareFail(product, ShareFailResult(ShareFailResult.FailType.SHARE_ARCH, 300001, "facebook has not install, cannot share by video"))
                        return
                    }
                    val shareLinkContent = ShareLinkContent.Builder()
                        .setContentUrl(shareMedia.contentUrl)
                        .setShareHashtag(tag)
                        .build()
                    dialog?.show(shareLinkContent, ShareDialog.Mode.AUTOMATIC)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
        // Returns true whenever callbackManager is non-null, whatever the requestCode. An
        // exception from the SDK is reported to the listener as NATIVE_SDK 100001 rather than
        // rethrown.
        callbackManager?.let {
            try {
                callbackManager.onActivityResult(requestCode, resultCode, data)
            } catch (e: Exception) {
                KLog.e(TAG, "facebook share fail", e)
                listener?.onShareFail(product, ShareFailResult(ShareFailResult.FailType.NATIVE_SDK, 100001, "facebook share fail"))
            }
            return true
        } ?: return false
    }

    companion object {
        private const val TAG = "FacebookShare"
        /**
         * Package name checked before the photo, video and mixed-image paths.
         */
        private const val FACEBOOK_PACKAGE_NAME = "com.facebook.katana"
    }

}
