package tv.lorvenor.auth

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.yy.platform.baseservice.ServiceTransport
import tv.lorvenor.AppSession.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import tv.athena.auth.api.AccountManager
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

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v is TextView) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    @Test
    fun loggedOutStartShowsLoginWherePhoneLoginChecksNumberAndCode() {
        assertTrue(RuntimeEnvironment.getApplication() is LorvenorApp)
        // The stand-in registered itself on a looper of the class set-up; register it again on this one.
        ServiceTransport.setServer(LorvenorServer.get())
        val splash = Robolectric.buildActivity(LorvenorSplashActivity::class.java).setup().get()
        idle()
        assertFalse(AccountManager.isLoggedIn())
        val third = splash.supportFragmentManager.findFragmentByTag("ThirdPartyFragment")!!
        third.view!!.findViewById<View>(R.id.img_phone).performClick()
        idle()
        val phone = splash.supportFragmentManager.findFragmentByTag("PhoneLoginFragment") as PhoneLoginFragment
        val root = phone.view!!

        // A number that is too short is refused before any request.
        root.findViewById<TextView>(R.id.et_phone).text = "123"
        root.findViewById<View>(R.id.btn_request_sms).performClick()
        idle()
        assertEquals("Phone Number error.", ShadowToast.getTextOfLatestToast())

        // The device is online.
        val cm = splash.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val number = "81200000077"
        root.findViewById<TextView>(R.id.et_phone).text = number
        root.findViewById<View>(R.id.btn_request_sms).performClick()
        waitFor("sms code") { LorvenorServer.get().accounts().smsCode("0062$number") != null }
        val code = LorvenorServer.get().accounts().smsCode("0062$number")

        // A wrong code is refused by the server and the screen says so.
        root.findViewById<TextView>(R.id.et_sms).text = if (code == "111111") "222222" else "111111"
        root.findViewById<View>(R.id.btn_login).performClick()
        val failed = splash.getString(R.string.login_phone_unknown_remind)
        waitFor("wrong code error") { texts(splash.window.decorView).contains(failed) }
        assertFalse(AccountManager.isLoggedIn())

        // The right code logs the new user in, with the profile the server gave it.
        root.findViewById<TextView>(R.id.et_sms).text = code
        root.findViewById<View>(R.id.btn_login).performClick()
        waitFor("login") { AccountManager.isLoggedIn() }
        assertEquals("user" + AccountManager.getUserId(), AccountManager.getAccount().name)
        // ... and lands on home.
        waitFor("home") { shadowOf(splash).peekNextStartedActivity()?.component?.className == LorvenorHomeActivity::class.java.name }
    }
}
