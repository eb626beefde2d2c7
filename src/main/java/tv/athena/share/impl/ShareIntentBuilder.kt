/*
 * Turns a ShareMediaContent into an Android share intent by checking the runtime type of
 * content.media and filling in the action, MIME type and extras for that type. Each branch builds
 * a fresh Intent and sets the package before the action, extras and type. The title always goes to
 * EXTRA_SUBJECT. EXTRA_TEXT carries either the media's own text or URI, or the content
 * description. A URI list can be sent as one stream or as several, as the caller chooses. Media
 * types with no branch produce null, which callers treat as unsupported.
 */
package tv.athena.share.impl

import android.content.Intent
import tv.athena.share.api.model.ShareFileMedia
import tv.athena.share.api.model.ShareImageMedia
import tv.athena.share.api.model.ShareMediaContent
import tv.athena.share.api.model.ShareMixContent
import tv.athena.share.api.model.ShareTextMedia
import tv.athena.share.api.model.ShareUriListMedia
import tv.athena.share.api.model.ShareUriMedia

/**
 * Maps share media to ACTION_SEND or ACTION_SEND_MULTIPLE intents. Every branch sets the package only when one is given.
 * An empty intentPackage leaves the intent implicit, so any app that handles the action and type
 * can receive it.
 */
object ShareIntentBuilder {

    /**
     * Java callers also get a two-argument overload in which useMultiFilesShare is false.
     */
    @JvmStatic
    @JvmOverloads
    fun buildIntent(
        content: ShareMediaContent,
        intentPackage: String,
        useMultiFilesShare: Boolean = false
    ): Intent? {
        return when (content.media) {
            //链接
            is ShareUriMedia -> {
                // The URI travels as its string form in EXTRA_TEXT, so receivers get a link rather
                // than a stream.
                val media = content.media as ShareUriMedia
                Intent().apply {
                    //指定包名
                    if (intentPackage.isNotEmpty()) {
                        setPackage(intentPackage)
                    }
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_SUBJECT, content.title)
                    putExtra(Intent.EXTRA_TEXT, media.uri.toString())
                    type = "text/plain"
                }
            }
            //文字
            is ShareTextMedia -> {
                val media = content.media as ShareTextMedia
                Intent().apply {
                    //指定包名
                    if (intentPackage.isNotEmpty()) {
                        setPackage(intentPackage)
                    }
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_SUBJECT, content.title)
                    putExtra(Intent.EXTRA_TEXT, media.text)
                    type = "text/plain"
                }
            }
            //图片及文字
            is ShareUriListMedia -> {
                val media = content.media as ShareUriListMedia
                Intent().apply {
                    //指定包名
                    if (intentPackage.isNotEmpty()) {
                        setPackage(intentPackage)
                    }
                    // ACTION_SEND is set first and is replaced only when useMultiFilesShare is
                    // true. In that case the whole uriList goes into EXTRA_STREAM as a parcelable
                    // list.
                    action = Intent.ACTION_SEND
                    if (useMultiFilesShare) {
                        action = Intent.ACTION_SEND_MULTIPLE
                        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                        putParcelableArrayListExtra(Intent.EXTRA_STREAM, media.uriList)
                    } else {
                        // Single mode sends only the first URI, so for a list of three URIs the
                        // other two are dropped. An empty list makes this index throw
                        // IndexOutOfBoundsException.
                        putExtra(Intent.EXTRA_STREAM, media.uriList[0])
                    }
                    type = "image/*"
                    putExtra(Intent.EXTRA_SUBJECT, content.title)
                    putExtra(Intent.EXTRA_TEXT, content.description)
                }
            }
            //视频
            is ShareImageMedia -> {
                val media = content.media as ShareImageMedia
                Intent().apply {
                    //指定包名
                    if (intentPackage.isNotEmpty()) {
                        setPackage(intentPackage)
                    }
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_STREAM, media.imageUri)
                    putExtra(Intent.EXTRA_SUBJECT, content.title)
                    putExtra(Intent.EXTRA_TEXT, content.description)
                    type = "video/*"
                }
            }
            //图文混合
            is ShareMixContent -> {
                val mixContent = content.media as ShareMixContent
                Intent().apply {
                    //指定包名
                    if (intentPackage.isNotEmpty()) {
                        setPackage(intentPackage)
                    }
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_SUBJECT, content.title)
                    putExtra(Intent.EXTRA_TEXT, mixContent.text)
                    // A stream is attached only when the image's string form is non-blank and
                    // mixMode is not Uri. For example, an image with mixMode Uri, or a blank
                    // image, falls back to a text-only intent typed text/plain.
                    if (mixContent.image.toString().isNotBlank() &&
                        mixContent.mixMode != ShareMixContent.MixMode.Uri
                    ) {
                        putExtra(Intent.EXTRA_STREAM, mixContent.image)
                        type = "image/*"
                    } else {
                        type = "text/plain"
                    }
                }
            }
            is ShareFileMedia -> {
                val media = content.media as ShareFileMedia
                Intent().apply {
                    //指定包名
                    if (intentPackage.isNotEmpty()) {
                        setPackage(intentPackage)
                    }
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_SUBJECT, content.title)
                    putExtra(Intent.EXTRA_TEXT, content.description)
                    putExtra(Intent.EXTRA_STREAM, media.fileUri)
                    type = if (media.mimeType.isNotBlank()) media.mimeType else "*/*"
                }
            }
            else -> null
        }
    }
}
