package tv.athena.share.api.model

import android.net.Uri

class ShareFileMedia(val fileUri: Uri) : ShareMedia {

    /**
     * The default wildcard matches any MIME type.
     */
    var mimeType: String = "*/*"

}
