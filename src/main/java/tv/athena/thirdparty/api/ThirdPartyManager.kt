/*
 * Static facade that forwards login, listener registration, reset and logout to the one
 * IThirdParty held in a private field. setThirdParty must be called first, because each forwarding
 * call uses a safe call. Until an implementation is set, or after it is set to null, these calls
 * silently do nothing. @JvmStatic lets Java callers use the methods as plain static methods.
 */
package tv.athena.thirdparty.api

import kotlin.jvm.JvmStatic
import tv.athena.platform.components.AeFragmentActivity

object ThirdPartyManager {

        private var thirdParty: IThirdParty? = null

        /**
         * Replaces the held implementation; the manager does not re-add listeners that were
         * registered through it earlier.
         */
        fun setThirdParty(obj: IThirdParty?) {
            thirdParty = obj
        }

        @JvmStatic
        fun login(activity: AeFragmentActivity, product: ThirdPartyProduct) {
            thirdParty?.login(activity, product)
        }

        @JvmStatic
        fun addListener(listener: IThirdPartyListener) {
            thirdParty?.addListener(listener)
        }

        @JvmStatic
        fun reset() {
            thirdParty?.reset()
        }

        /**
         * Nothing in the third-party login shows a loading view, so there is nothing to hide.
         */
        @JvmStatic
        fun hideLoading() {
        }

        @JvmStatic
        fun logout(product: ThirdPartyProduct) {
            thirdParty?.logout(product)
        }
}
