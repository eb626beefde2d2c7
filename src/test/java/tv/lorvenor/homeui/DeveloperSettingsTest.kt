/*
 * Drives the settings screen to the developer environment screen and checks that picking the
 * developer option changes the stored environment. Robolectric does not launch a started activity
 * by itself, so the intent captured from the first screen is used to build the second.
 */
package tv.lorvenor.homeui

import android.content.Intent
import android.widget.RadioButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.lorvenor.basesdk.kpi.envsetting.EnvSetting
import tv.lorvenor.homeui.setting.DeveloperSettingActivity
import tv.lorvenor.homeui.setting.SettingActivity

@RunWith(RobolectricTestRunner::class)
class DeveloperSettingsTest {

    /** The switch restarts the app a second later (System.exit): the test ends before the main looper runs that. */
    @Test
    fun developerRowOpensEnvironmentSwitchThatStoresTheChoice() {
        // setup() takes the activity through create, start and resume, so its views exist and take
        // clicks.
        val settings = Robolectric.buildActivity(SettingActivity::class.java, Intent()).setup().get()
        settings.findViewById<android.view.View>(R.id.ll_developer_setting).performClick()
        // The click only records an intent on the shadow, and its component names the target
        // screen.
        val next = shadowOf(settings).nextStartedActivity
        assertEquals(DeveloperSettingActivity::class.java.name, next.component!!.className)

        val screen = Robolectric.buildActivity(DeveloperSettingActivity::class.java, next).setup().get()
        // Product must be checked at first, so the click below is a real change of the
        // environment.
        assertTrue(screen.findViewById<RadioButton>(R.id.rbUriSettingProduct).isChecked)
        screen.findViewById<RadioButton>(R.id.rbUriSettingDev).performClick()
        // The choice is already stored when the click returns; the restart the switch schedules
        // never runs within the test.
        assertEquals(EnvSetting.Developer, EnvSetting.getEnvSetting())
    }
}
