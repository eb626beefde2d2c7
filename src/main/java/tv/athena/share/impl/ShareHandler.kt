/*
 * Base for one share target. ShareManager picks a subclass by product and calls share with itself
 * as the listener. It forwards activity results to that subclass and calls cancel on release.
 */
package tv.athena.share.impl

import android.content.Intent
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.api.IShareListener
import tv.athena.share.api.ShareProduct
import tv.athena.share.api.model.ShareMediaContent

abstract class ShareHandler(open val product: ShareProduct) {
    abstract fun share(activity: AeFragmentActivity, shareListener: IShareListener, content: ShareMediaContent)
    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean
    abstract fun cancel()
}
