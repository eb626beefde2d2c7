package tv.lorvenor.roomchat

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.util.AppContext
import tv.lorvenor.main.service.UserInfo
import tv.lorvenor.roomchat.api.IRoomchatService
import tv.lorvenor.roomchat.api.props.ExtPropKeys
import tv.lorvenor.roomchat.api.roomchatevent.ChatMessageEvent
import tv.lorvenor.roomchat.api.roomchatevent.LongPairEvent
import tv.lorvenor.roomchat.api.roomchatevent.SingMoreThanOneMinuteEvent
import tv.lorvenor.roomchat.roomchatholder.FollowMsgData

@RunWith(RobolectricTestRunner::class)
class RoomChatFragmentTest {

    private fun openChat(): Pair<FragmentActivity, RoomChatFragment> {
        AppContext.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = ServiceLocator.getService(IRoomchatService::class.java).newRoomchatFragment(0)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity to fragment as RoomChatFragment
    }

    @Test
    fun chatMessageShowsAsLineWithSenderName() {
        val (activity, fragment) = openChat()
        val props = hashMapOf(ExtPropKeys.getNickNameKey() to "Ann")
        EventBus.post(ChatMessageEvent(1L, 42L, 7L, 7L, props, "hello room"))
        shadowOf(Looper.getMainLooper()).idle()

        val list = activity.findViewById<RecyclerView>(R.id.chat_ry)
        assertEquals(1, fragment.adapter!!.itemCount)
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        val row = list.getChildAt(0)
        assertEquals("hello room", row.findViewById<TextView>(R.id.roomchat_message_tv).text.toString())
        assertEquals("Ann", row.findViewById<TextView>(R.id.roomchat_username_tv).text.toString())
    }

    @Test
    fun followPromptTurnsFollowedOnFollowEvent() {
        val (_, fragment) = openChat()
        val singer = UserInfo(99L, "Singer", "", "", 0, "", "", 1)
        EventBus.post(SingMoreThanOneMinuteEvent(singer, emptyMap()))
        shadowOf(Looper.getMainLooper()).idle()
        val prompt = fragment.adapter!!.getmData().single() as FollowMsgData
        assertFalse(prompt.chatInfo.buttonEnable)

        EventBus.post(LongPairEvent(1L, 99L))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(prompt.chatInfo.buttonEnable)
    }
}
