/*
 * Contract for the object that actually performs a share; ShareDispatcher forwards each call here
 * with the activity, product, content and listener.
 */
package tv.athena.share.api.hide

import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.api.IShareListener
import tv.athena.share.api.ShareProduct
import tv.athena.share.api.model.ShareMediaContent

interface IShare {

    fun share(activity: AeFragmentActivity, product: ShareProduct, content: ShareMediaContent, shareListener: IShareListener)

}
