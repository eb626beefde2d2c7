package tv.lorvenor.standin.server

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.athena.auth.api.IAuthService
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.config.manager.AppConfig
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.ServiceFacade
import tv.athena.service.impl.ServiceConfig
import tv.athena.util.AppContext
import tv.lorvenor.basesdk.kpi.basedatarepository.UserInfoRepository
import tv.lorvenor.basesdk.kpi.config2.ServerUrls
import tv.lorvenor.homeui.home.api.HomeRepository
import tv.lorvenor.homeui.ktvlist.data.KtvRoomRepository

/** The app's own clients get their answers from the server stand-in, found through ServerUrls. */
@RunWith(RobolectricTestRunner::class)
class ServerStandInTest {

    @Before
    fun start() {
        AppContext.init(RuntimeEnvironment.getApplication())
        LorvenorServer.start()
        ServiceConfig.withLongOption(1000000001L).isEnabled()
        idle()
        // What AuthSdkInitializer does at start.
        ServiceLocator.getService(IAuthService::class.java)!!.getConfig().setAppId("1000000001").setServerUrl("4").isLogEnabled()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            idle()
        }
    }

    /** Logs phone in as the app does (SMS code, then the channel bind); returns the uid. */
    private fun login(phone: String): Long {
        if (AccountManager.isLoggedIn()) {
            AuthManager.logout()
            waitFor("logout") { !AccountManager.isLoggedIn() }
        }
        AuthManager.sendSmsCode(62, phone)
        waitFor("sms") { LorvenorServer.get().accounts().smsCode("0062$phone") != null }
        AuthManager.verifySmsCode(62, phone, LorvenorServer.get().accounts().smsCode("0062$phone"))
        waitFor("login") { AccountManager.isLoggedIn() && ServiceFacade.getConnectStatus() == ConnectStatus.BINDED }
        return AccountManager.getUserId()
    }

    @Test
    fun smsLoginMakesAnAccountWhoseProfileTheAppReads() {
        val uid = login("81200000001")
        val info = UserInfoRepository.fetchUserInfo(uid).blockingFirst()
        assertEquals(0, info.code)
        assertEquals("user$uid", info.data!!.userInfo.nickName)
        assertEquals(uid, login("81200000001"))
    }

    @Test
    fun createdRoomAppearsInTheRoomListAndTheHotTab() {
        login("81200000002")
        val created = KtvRoomRepository.createRoom("Friday night", "1").blockingFirst()
        assertEquals(0, created.code)
        val rid = created.data.roomInfo.rid
        assertTrue(KtvRoomRepository.listRooms(0, 20).blockingFirst().data.krs.any { it.rid == rid && it.name == "Friday night" })
        // One open room at a time.
        assertEquals(false, KtvRoomRepository.queryAccess().blockingFirst().data.publicRoom.access)

        val first = HomeRepository.fetchHotSongList(0, 5).blockingFirst().data!!.siteInfos!!
        val second = HomeRepository.fetchHotSongList(5, 5).blockingFirst().data!!.siteInfos!!
        assertEquals(listOf(1, 1, 1, 2, 1), first.map { it.type })
        assertTrue(first[3].krs!!.any { it.rid == rid })
        assertEquals(3, second[1].type)
        val songs = (first + second).mapNotNull { it.accompaniment?.acpId }
        assertEquals(songs.distinct(), songs)
    }

    @Test
    fun remoteConfigValuesComeFromTheServer() {
        AppConfig.init("", ServerUrls.getProdBaseUrl())
        waitFor("config") { AppConfig.getString("enable_home_singer_tab", "") != "" }
        assertEquals(true, AppConfig.getBoolean("enable_home_singer_tab", false))
    }
}
