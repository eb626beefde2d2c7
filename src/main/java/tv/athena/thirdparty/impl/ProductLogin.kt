/*
 * Defines the per-product login contract that ThirdPartyManager drives: optional setup at init,
 * login with a listener, activity-result routing, logout and finish.
 */
package tv.athena.thirdparty.impl

import android.content.Intent
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.thirdparty.api.IThirdPartyListener
import tv.athena.thirdparty.api.ThirdPartyProduct

abstract class ProductLogin(open val product: ThirdPartyProduct) {

    open fun initialize() {}

    abstract fun login(activity: AeFragmentActivity, listener: IThirdPartyListener)

    /**
     * Returning true marks the result as consumed.
     */
    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean

    abstract fun logout()

    abstract fun finish()
}
