package tv.lorvenor.auth

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.yy.platform.baseservice.ServiceTransport
import tv.lorvenor.AppSession.texts
import tv.lorvenor.AppSession.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.athena.config.manager.AppConfig
import tv.lorvenor.LorvenorApp
import tv.lorvenor.auth.view.PhoneLoginFragment
import tv.lorvenor.homeui.home.LorvenorHomeActivity
import tv.lorvenor.splash.LorvenorSplashActivity
import tv.lorvenor.standin.server.LorvenorServer

/** From the program's start: the logged-out splash shows the login screen, whose phone login checks the number and the code. */
@RunWith(RobolectricTestRunner::class)
class LoginFromStartTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun server() {
            LorvenorServer.start()
        }
    }

    @Before
    fun loggedOut() {
        // The stand-in registered itself on a looper of the class set-up; register it again on this one.
        ServiceTransport.setServer(LorvenorServer.get())
        idle()
        if (AccountManager.isLoggedIn()) AuthManager.logout()
        idle()
    }

    /** The screens a test opened; closed after it, so that their listeners hear no later test. */
    private val opened = ArrayList<ActivityController<*>>()

    @After
    fun close() {
        opened.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The device is online. */
    private fun online() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private fun loginScreen(): ActivityController<LorvenorSplashActivity> {
        val splash = Robolectric.buildActivity(LorvenorSplashActivity::class.java).setup().also { opened.add(it) }
        idle()
        assertFalse(AccountManager.isLoggedIn())
        return splash
    }

    private fun phoneLogin(splash: LorvenorSplashActivity): PhoneLoginFragment {
        val third = splash.supportFragmentManager.findFragmentByTag("ThirdPartyFragment")!!
        third.view!!.findViewById<View>(R.id.img_phone).performClick()
        idle()
        return splash.supportFragmentManager.findFragmentByTag("PhoneLoginFragment") as PhoneLoginFragment
    }

    @Test
    fun loggedOutStartShowsLoginWherePhoneLoginChecksNumberAndCode() {
        assertTrue(RuntimeEnvironment.getApplication() is LorvenorApp)
        val start = loginScreen()
        val splash = start.get()
        val root = phoneLogin(splash).view!!
        val getCode = root.findViewById<TextView>(R.id.btn_request_sms)
        val getCodeText = splash.getString(R.string.login_code_get_button)

        // A number that is too short leaves the code button off, and a tap is refused before any request.
        root.findViewById<TextView>(R.id.et_phone).text = "123"
        waitFor("code button text") { getCode.text.toString() == getCodeText }
        assertFalse(getCode.isEnabled)
        getCode.performClick()
        idle()
        assertEquals("Phone Number error.", ShadowToast.getTextOfLatestToast())

        online()
        val number = "81200000077"
        root.findViewById<TextView>(R.id.et_phone).text = number
        waitFor("code button on") { getCode.isEnabled }
        assertEquals(getCodeText, getCode.text.toString())
        getCode.performClick()
        waitFor("sms code") { LorvenorServer.get().accounts().smsCode("0062$number") != null }
        val code = LorvenorServer.get().accounts().smsCode("0062$number")

        // A wrong code is refused by the server and the screen says so.
        root.findViewById<TextView>(R.id.et_sms).text = if (code == "111111") "222222" else "111111"
        root.findViewById<View>(R.id.btn_login).performClick()
        val wrong = splash.getString(R.string.login_phone_code_error)
        waitFor("wrong code error") { texts(splash.window.decorView).contains(wrong) }
        assertFalse(AccountManager.isLoggedIn())

        // The right code logs the new user in, with the profile the server gave it.
        root.findViewById<TextView>(R.id.et_sms).text = code
        root.findViewById<View>(R.id.btn_login).performClick()
        waitFor("login") { AccountManager.isLoggedIn() }
        assertEquals("user" + AccountManager.getUserId(), AccountManager.getAccount().name)
        // ... and lands on home; the login screen finishes and goes without a fault.
        waitFor("home") { shadowOf(splash).peekNextStartedActivity()?.component?.className == LorvenorHomeActivity::class.java.name }
        assertTrue(splash.isFinishing)
        start.pause().stop().destroy()
        idle()
    }

    @Test
    fun googleLoginEndsInTheFailedPath() {
        val splash = loginScreen().get()
        online()
        val third = splash.supportFragmentManager.findFragmentByTag("ThirdPartyFragment")!!
        third.view!!.findViewById<View>(R.id.img_google).performClick()
        val failed = splash.getString(R.string.login_phone_unknown_remind)
        waitFor("login failed") { texts(splash.window.decorView).contains(failed) }
        assertFalse(AccountManager.isLoggedIn())
    }

    @Test
    fun backOnPhoneLoginAsksToQuitInAWideDialogWhoseCloseLeaves() {
        val splash = loginScreen().get()
        val phone = phoneLogin(splash)
        phone.view!!.findViewById<View>(R.id.back).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val content = dialog.findViewById<TextView>(R.id.content)
        assertEquals(splash.getString(R.string.login_quit_dialog_content), content.text.toString())
        // The dialog spans the screen less its margins: the text and the buttons' words are whole.
        assertTrue(dialog.window!!.decorView.width > splash.resources.displayMetrics.widthPixels * 0.8)
        assertEquals(1, dialog.findViewById<TextView>(R.id.tv_google).lineCount)

        dialog.findViewById<View>(R.id.close).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertNull(splash.supportFragmentManager.findFragmentByTag("PhoneLoginFragment"))
    }

    @Test
    fun areaCodePickerOffersTheServedCountries() {
        online()
        // The app reads the countries from the remote config, which it fetches at its start.
        waitFor("config") { AppConfig.getString("mobile_country_code", "").isNotEmpty() }
        val splash = loginScreen().get()
        val root = phoneLogin(splash).view!!
        root.findViewById<View>(R.id.tv_regioncode).performClick()
        idle()
        val list = splash.findViewById<RecyclerView>(R.id.region_recycleview)
        waitFor("countries") { texts(list).containsAll(listOf("Indonesia", "Malaysia", "Philippines")) }

        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("Malaysia") }.performClick()
        idle()
        assertEquals("+60", root.findViewById<TextView>(R.id.tv_regioncode).text.toString())
    }
}
