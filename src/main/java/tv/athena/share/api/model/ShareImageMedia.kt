/*
 * Image media whose Uri is lateinit with a private setter, so reading it before assignment throws.
 */
package tv.athena.share.api.model

import android.net.Uri

class ShareImageMedia : ShareMedia {

    lateinit var imageUri: Uri
        private set

}
