/*
 * Checks that the ad service builds its slots from the remote config JSON and stops offering a
 * slot once it has been shown as often as its limit allows. The setup initialises the app context,
 * the basic config and the remote config before the service is taken from the locator, because the
 * service reads that config. The slot is polled for, so the test does not depend on it being ready
 * as soon as the JSON is applied.
 */
package tv.lorvenor.hago

import com.tv.lorvenor.hago.api.IHagoAdService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.config.manager.AppConfig
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.util.AppContext
import tv.lorvenor.AppSession.waitFor
import tv.lorvenor.basesdk.api.BasicConfig

@RunWith(RobolectricTestRunner::class)
class HagoAdServiceTest {

    @Test
    fun slotsComeFromRemoteConfigAndStopAfterTheirShowLimit() {
        AppContext.init(RuntimeEnvironment.getApplication())
        BasicConfig.getInstance().init(RuntimeEnvironment.getApplication())
        AppConfig.init("test", "http://127.0.0.1:9")
        // Slot 6 is shown with a limit of 1, and slot 7 has show false, so only slot 6 may come
        // back from getShowHagoAdInfo.
        AppConfig.applyJson("""{"lorvenor_android_hago_ad":{"ad":[""" +
                """{"location":6,"show":true,"showLimit":1,"imageUrl":"http://img.example/6.png","jumpUri":"http://page.example","jumpUriType":1},""" +
                """{"location":7,"show":false,"showLimit":5}]}}""")
        val service = ServiceLocator.getService(IHagoAdService::class.java)

        waitFor("the ad slot") { service.getShowHagoAdInfo(6) != null }
        val slot = service.getShowHagoAdInfo(6)
        assertEquals("http://img.example/6.png", slot!!.imageUrl)
        assertNull(service.getShowHagoAdInfo(7))

        // With showLimit 1, one show uses up slot 6. The second show checks that going past the
        // limit still leaves the slot off.
        service.showHagoAd(slot)
        assertFalse(service.needShowHagoAd(6))
        service.showHagoAd(slot)
        assertFalse(service.needShowHagoAd(6))
    }
}
