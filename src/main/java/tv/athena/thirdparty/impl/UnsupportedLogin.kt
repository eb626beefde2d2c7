/*
 * No-op login for products without a dedicated implementation: login never calls the listener, and
 * onActivityResult returns false so results stay unconsumed.
 */
package tv.athena.thirdparty.impl

import android.content.Intent
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.thirdparty.api.IThirdPartyListener
import tv.athena.thirdparty.api.ThirdPartyProduct

open class UnsupportedLogin(override val product: ThirdPartyProduct) : ProductLogin(product) {

    override fun login(activity: AeFragmentActivity, listener: IThirdPartyListener) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
        return false
    }

    override fun logout() {

    }

    override fun finish() {
    }
}
