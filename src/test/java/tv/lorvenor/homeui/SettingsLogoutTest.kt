package tv.lorvenor.homeui

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.support.v7.app.AlertDialog
import android.view.View
import tv.lorvenor.AppSession.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.lorvenor.homeui.setting.SettingActivity
import tv.lorvenor.standin.server.LorvenorServer

@RunWith(RobolectricTestRunner::class)
class SettingsLogoutTest {

    @Test
    fun confirmedLogoutLogsOutAndClosesSettings() {
        LorvenorServer.start()
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val phone = "81200000411"
        AuthManager.sendSmsCode(62, phone)
        waitFor { LorvenorServer.get().accounts().smsCode("0062$phone") != null }
        AuthManager.verifySmsCode(62, phone, LorvenorServer.get().accounts().smsCode("0062$phone"))
        waitFor { AccountManager.isLoggedIn() }

        // Built after the login is confirmed, so the screen starts in the logged-in state.
        val screen = Robolectric.buildActivity(SettingActivity::class.java, Intent()).setup().get()
        val row = screen.findViewById<View>(R.id.ll_logout)
        assertEquals(View.VISIBLE, row.visibility)
        row.performClick()
        // The row click opens a confirm dialog, which is accepted with its positive button.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { !AccountManager.isLoggedIn() }
        assertTrue(screen.isFinishing)
    }

    @Test
    fun loggedOutSettingsHideTheLogoutRow() {
        // Precondition: no login remains from another test.
        assertFalse(AccountManager.isLoggedIn())
        val screen = Robolectric.buildActivity(SettingActivity::class.java, Intent()).setup().get()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ll_logout).visibility)
    }
}
