/*
 * Single-Uri media, lateinit with a private setter, so reading it before assignment throws.
 */
package tv.athena.share.api.model

import android.net.Uri

class ShareUriMedia : ShareMedia {

    lateinit var uri: Uri
        private set

}
