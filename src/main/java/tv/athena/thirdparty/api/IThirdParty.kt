/*
 * Contract for a third-party login backend: register listeners, log in for a product through an
 * activity, log out, and reset.
 */
package tv.athena.thirdparty.api

import tv.athena.platform.components.AeFragmentActivity

interface IThirdParty {
    fun reset()

    fun login(activity: AeFragmentActivity, thirdPartyproduct: ThirdPartyProduct)

    fun addListener(listener: IThirdPartyListener)

    fun logout(product: ThirdPartyProduct)
}
