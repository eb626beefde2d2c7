/*
 * Enables only Facebook in the third-party config, registers a listener that keeps the failure
 * result, and calls login from a Robolectric activity. With no app id set, the login must end in
 * onFail with failure type THIRDPARTY_ARCH.
 */
package tv.athena.thirdparty

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.thirdparty.api.IThirdPartyListener
import tv.athena.thirdparty.api.IThirdPartyService
import tv.athena.thirdparty.api.ThirdPartyFailResult
import tv.athena.thirdparty.api.ThirdPartyManager
import tv.athena.thirdparty.api.ThirdPartyProduct
import tv.athena.thirdparty.api.ThirdPartyUserInfo
import tv.athena.util.AppContext

@RunWith(RobolectricTestRunner::class)
class ThirdPartyLoginTest {
    @Test
    fun facebookLoginWithoutAnAppIdEndsInTheFailedPath() {
        AppContext.init(RuntimeEnvironment.getApplication())
        ServiceLocator.getService(IThirdPartyService::class.java)!!.getConfig()
            .withProducts(listOf(ThirdPartyProduct.FACEBOOK)).isEnabled()
        var failed: ThirdPartyFailResult? = null
        ThirdPartyManager.addListener(object : IThirdPartyListener {
            override fun onSuccess(product: ThirdPartyProduct) {}
            override fun onFail(product: ThirdPartyProduct, result: ThirdPartyFailResult, throwable: Throwable) {
                // Keeps the failure result; onSuccess and onUserInfo do nothing here.
                failed = result
            }
            override fun onUserInfo(product: ThirdPartyProduct, userInfo: ThirdPartyUserInfo) {}
        })
        val activity = Robolectric.buildActivity(AeFragmentActivity::class.java).setup().get()

        // The assertion right after this call relies on onFail having run by the time login
        // returns, since no looper is idled in between.
        ThirdPartyManager.login(activity, ThirdPartyProduct.FACEBOOK)

        assertEquals(ThirdPartyFailResult.FailType.THIRDPARTY_ARCH, failed!!.failType)
    }
}
