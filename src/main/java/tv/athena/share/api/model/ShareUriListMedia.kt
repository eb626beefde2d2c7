/*
 * Holds a list of Uris as a lateinit property with a private setter, so reading it unassigned
 * throws.
 */
package tv.athena.share.api.model

import android.net.Uri
import java.util.ArrayList

class ShareUriListMedia : ShareMedia {

    lateinit var uriList: ArrayList<Uri>
        private set

}
