/*
 * Starts third-party authorization for a product from a fragment activity.
 */
package tv.athena.auth.api.hide

import tv.athena.platform.components.AeFragmentActivity
import tv.athena.thirdparty.api.ThirdPartyProduct

interface IBaseAuth {

    fun authorize(activity: AeFragmentActivity, product: ThirdPartyProduct)
}
