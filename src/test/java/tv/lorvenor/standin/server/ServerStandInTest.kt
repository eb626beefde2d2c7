package tv.lorvenor.standin.server

import android.os.Looper
import android.os.Message
import java.net.URL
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
import tv.athena.core.event.bus.EventBus
import tv.athena.core.sly.MessageDispatcher
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.ServiceFacade
import tv.athena.service.impl.ServiceConfig
import tv.athena.util.AppContext
import tv.lorvenor.basesdk.kpi.basedatarepository.UserInfoRepository
import tv.lorvenor.basesdk.kpi.config2.ServerUrls
import tv.lorvenor.homeui.home.api.HomeRepository
import tv.lorvenor.ktv.api.SeatRepository
import tv.lorvenor.homeui.ktvlist.data.KtvRoomRepository
import tv.lorvenor.main.service.TakeSeatRespData
import tv.lorvenor.ktv.api.KtvRepository
import tv.lorvenor.main.service.ILorvenorService
import tv.lorvenor.main.service.TakeSeatEvent
import tv.lorvenor.melody.protocol.EventRegistry
import tv.lorvenor.melody.protocol.MatchResultEvent
import tv.lorvenor.melody.race.MelodyRaceRepository

/** Keeps the room and match pushes the app's lorvenor service posts. */
class Pushes {
    val events = mutableListOf<Any>()
}

class `Pushes$$SlyBinder`(private val target: Pushes, dispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {
    override fun messages() = arrayListOf(MessageDispatcher.MessageSpec(TakeSeatEvent::class.java, true, false, 0L),
            MessageDispatcher.MessageSpec(MatchResultEvent::class.java, true, false, 0L))

    override fun handlerMessage(message: Message) {
        target.events.add(message.obj)
    }
}

/** The app's own clients get their answers from the server stand-in, found through ServerUrls. */
@RunWith(RobolectricTestRunner::class)
class ServerStandInTest {

    /** The tests after this one in the JVM start logged out. */
    @org.junit.After
    fun logOut() = AuthManager.logout()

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

    /** A request of another user's device, made with a sign that user's login gave. */
    private fun otherDevice(path: String, sign: String) =
            URL("${ServerUrls.getProdBaseUrl()}$path&sign=${java.net.URLEncoder.encode(sign, "UTF-8")}").readText()

    private fun listen(): Pushes {
        // As LorvenorServiceInitializer does at start.
        ServiceLocator.getService(ILorvenorService::class.java)!!.registerDownDataEvent(TakeSeatRespData::class.java, TakeSeatEvent::class.java)
        EventRegistry.registerEvents()
        return Pushes().also { EventBus.register(it) }
    }

    @Test
    fun seatTakenByOneUserReachesAnotherUsersRoom() {
        val owner = login("81200000005")
        val ownerSign = AuthManager.getAppToken("")
        val rid = KtvRoomRepository.createRoom("Seats", "1").blockingFirst().data.roomInfo.rid
        val pushes = listen()
        login("81200000006")
        assertEquals(0, KtvRepository.enterRoom(rid).blockingFirst().code)
        ServiceLocator.getService(ILorvenorService::class.java)!!.enterRoom(rid)

        assertTrue(otherDevice("/lorvenor-singing/ktv-room/takeSeat?rid=$rid&seatIndex=3", ownerSign).contains("\"code\":0"))
        waitFor("TakeSeat") { pushes.events.any { it is TakeSeatEvent } }
        val seat = (pushes.events.first { it is TakeSeatEvent } as TakeSeatEvent).data!!
        assertEquals(owner, seat.audience.uid)
        assertEquals(owner, seat.seats[3].audience!!.uid)
        assertEquals(null, seat.seats[0].audience)
        // A taken seat is not free for another.
        assertTrue(!SeatRepository.takeSeat(rid, 3).blockingFirst().code.equals(0))
    }

    @Test
    fun twoWaitingUsersAreMatchedIntoOneMelodyRoom() {
        val first = login("81200000007")
        val firstSign = AuthManager.getAppToken("")
        val pushes = listen()
        val second = login("81200000008")
        assertTrue(otherDevice("/lorvenor-singing/melody-race/match?mode=1&type=2", firstSign).contains("\"code\":0"))
        assertEquals(false, MelodyRaceRepository.queryMatch(1, 2).blockingGet().data!!.playing)
        waitFor("match") { pushes.events.any { it is MatchResultEvent } }
        val match = (pushes.events.first { it is MatchResultEvent } as MatchResultEvent).data!!
        assertTrue(match.succ)
        val room = MelodyRaceRepository.enterRoom(match.rid).blockingFirst().data!!.mrRoomInfo
        assertEquals(setOf(first, second), room.players.map { it.uid }.toSet())
        assertEquals(match.rid, MelodyRaceRepository.queryLastMatch().blockingGet().data!!.rid)
    }

    @Test
    fun remoteConfigValuesComeFromTheServer() {
        AppConfig.init("", ServerUrls.getProdBaseUrl())
        waitFor("config") { AppConfig.getString("enable_home_singer_tab", "") != "" }
        assertEquals(true, AppConfig.getBoolean("enable_home_singer_tab", false))
    }
}
