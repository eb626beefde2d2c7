package tv.athena.core

import android.os.Looper
import android.os.Message
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.event.Event
import tv.athena.core.event.bus.EventBus
import tv.athena.core.sly.MessageDispatcher

class PingEvent(val n: Int) : Event

class OtherEvent : Event

class Subscriber {
    val got = ArrayList<Int>()
    var thread: Thread? = null

    fun onPing(e: PingEvent) {
        got.add(e.n)
        thread = Thread.currentThread()
    }
}

/** Written in the form of the app's generated binders. */
class `Subscriber$$SlyBinder`(private val target: Subscriber, private val dispatcher: MessageDispatcher) :
    MessageDispatcher.MessageBinder {
    override fun messages() = arrayListOf(MessageDispatcher.MessageSpec(PingEvent::class.java, true, false, 0L))

    override fun handlerMessage(message: Message) {
        if (message.obj is PingEvent) target.onPing(message.obj as PingEvent)
    }
}

@RunWith(RobolectricTestRunner::class)
class EventBusTest {
    @Test
    fun deliversPostedEventToSubscriberOnMainThreadUntilUnregistered() {
        val subscriber = Subscriber()
        EventBus.register(subscriber)
        val poster = Thread { EventBus.post(PingEvent(1)); EventBus.post(OtherEvent()) }
        poster.start()
        poster.join()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1), subscriber.got)
        assertSame(Looper.getMainLooper().thread, subscriber.thread)

        EventBus.unregister(subscriber)
        EventBus.post(PingEvent(2))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1), subscriber.got)
    }

    @Test
    fun objectWithoutBinderRegistersAsNoOp() {
        EventBus.register(Any())
        EventBus.post(PingEvent(3))
        shadowOf(Looper.getMainLooper()).idle()
    }
}
