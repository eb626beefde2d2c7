/*
 * Checks that the service's down-data routing delivers a server push for the entered room to its
 * subscriber once. RoomCloseSubscriber collects the events it receives. Its hand-written binder
 * declares RoomCloseEvent to the message dispatcher and forwards matching messages to it. The test
 * registers the push's body type with the event class and enters room 42. It posts the same push
 * twice, then one for room 41, and drains the main looper. Only the first push may arrive,
 * carrying the user parsed from the body.
 */
package tv.lorvenor.service

import android.os.Looper
import android.os.Message
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.core.sly.MessageDispatcher
import tv.athena.service.api.message.ServiceRequest
import tv.athena.util.AppContext
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.main.service.ILorvenorService
import tv.lorvenor.main.service.RoomCloseEvent
import tv.lorvenor.main.service.UserInfoSrvRespData

class RoomCloseSubscriber {
    /**
     * Events in arrival order; the test reads its size and first entry.
     */
    val got = ArrayList<RoomCloseEvent>()

    fun onRoomClose(event: RoomCloseEvent) {
        got.add(event)
    }
}

class `RoomCloseSubscriber$$SlyBinder`(private val target: RoomCloseSubscriber, private val dispatcher: MessageDispatcher) :
        MessageDispatcher.MessageBinder {
    /**
     * Declares RoomCloseEvent as the only message type this binder accepts.
     */
    override fun messages() = arrayListOf(MessageDispatcher.MessageSpec(RoomCloseEvent::class.java, true, false, 0L))

    override fun handlerMessage(message: Message) {
        // Messages whose object is not a RoomCloseEvent are ignored.
        if (message.obj is RoomCloseEvent) target.onRoomClose(message.obj as RoomCloseEvent)
    }
}

@RunWith(RobolectricTestRunner::class)
class LorvenorServiceImplTest {

    private fun push(rid: Long, msgId: Long) {
        // Each push carries its own msgId and rid; uid 7 in body.userInfo is what the assertion
        // below expects.
        val json = """{"msgType":"krRoomClose","msgId":$msgId,"rid":$rid,"body":{"userInfo":{"uid":7,"nickName":"Ann"}}}"""
        EventBus.post(ServiceRequest(1L, 0L, 0L, "lorvenor", "krRoomClose", json.toByteArray()))
    }

    @Test
    fun downDataEventOfTheCurrentRoomReachesItsSubscriberOnce() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.init(app)
        BasicConfig.getInstance().init(app)
        val service = ServiceLocator.getService(ILorvenorService::class.java)!!
        // Pairs the UserInfoSrvRespData body type with RoomCloseEvent, the event the push must
        // turn into.
        service.registerDownDataEvent(UserInfoSrvRespData::class.java, RoomCloseEvent::class.java)
        // Entering room 42 makes it the current room, so pushes for any other rid should not
        // arrive.
        service.enterRoom(42L)
        val subscriber = RoomCloseSubscriber()
        EventBus.register(subscriber)

        push(42L, 100L)
        // Same msgId as the line above, so it must not produce a second event.
        push(42L, 100L)
        // A push for room 41, which is not the room entered.
        push(41L, 101L)
        // Events are delivered through the main looper, so it is drained before counting.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, subscriber.got.size)
        assertEquals(7L, subscriber.got[0].data!!.userInfo.uid)
        // Unregistered so later posts on the shared bus stop reaching this subscriber.
        EventBus.unregister(subscriber)
    }
}
