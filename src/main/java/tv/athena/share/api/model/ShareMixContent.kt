/*
 * Media combining text, a content Uri and an image Uri, with mixMode starting at Automatic.
 */
package tv.athena.share.api.model

import android.net.Uri

class ShareMixContent(val text: String, val contentUrl: Uri, val image: Uri) : ShareMedia {

    var mixMode: MixMode = MixMode.Automatic

    enum class MixMode {
        Automatic, Image, Uri
    }
}
