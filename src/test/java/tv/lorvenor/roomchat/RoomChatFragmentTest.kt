package tv.lorvenor.roomchat

import android.support.v4.app.FragmentActivity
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
