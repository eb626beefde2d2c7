package tv.lorvenor.homeui

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.support.v7.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.athena.auth.api.IAuthService
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.ServiceFacade
import tv.athena.service.impl.ServiceConfig
import tv.athena.util.AppContext
import tv.lorvenor.homeui.follow.FollowerActivity
import tv.lorvenor.homeui.follow2.FollowRepository
import tv.lorvenor.standin.server.LorvenorServer

@RunWith(RobolectricTestRunner::class)
class FollowerScreenTest {

    /** The tests after this one in the JVM start logged out. */
    @org.junit.After
    fun logOut() = AuthManager.logout()

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done()) {
            check(System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun login(phone: String): Long {
        if (AccountManager.isLoggedIn()) {
            AuthManager.logout()
            waitFor { !AccountManager.isLoggedIn() }
        }
        AuthManager.sendSmsCode(62, phone)
        waitFor { LorvenorServer.get().accounts().smsCode("0062$phone") != null }
        AuthManager.verifySmsCode(62, phone, LorvenorServer.get().accounts().smsCode("0062$phone"))
        waitFor { AccountManager.isLoggedIn() && ServiceFacade.getConnectStatus() == ConnectStatus.BINDED }
        return AccountManager.getUserId()
    }

    @Test
    fun followedUserShowsInTheFollowingList() {
        AppContext.init(RuntimeEnvironment.getApplication())
        LorvenorServer.start()
        ServiceConfig.withLongOption(1000000001L).isEnabled()
        shadowOf(Looper.getMainLooper()).idle()
        ServiceLocator.getService(IAuthService::class.java)!!.getConfig().setAppId("1000000001").setServerUrl("4").isLogEnabled()
        val singer = login("81200000301")
        login("81200000302")
        FollowRepository.follow(singer, 0, 0, AuthManager.getAppToken("")).blockingFirst()
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)

        val activity = Robolectric.buildActivity(FollowerActivity::class.java,
                Intent().putExtra("follower_typ_extra", 2L)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.follow_recyclerView)
        waitFor { list.adapter!!.itemCount == 1 }
        assertEquals(1, list.adapter!!.itemCount)
    }
}
