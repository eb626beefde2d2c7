/*
 * Checks how the room chat fragment turns event-bus events into rows. openChat hosts the fragment
 * from the chat service in a bare FragmentActivity and commits it at once. Each test then posts
 * events and drains the main looper before reading the adapter's data. The cases cover a follow
 * prompt whose button a matching follow event enables, an entrance line's exact wording, and an ad
 * row that uses up its show limit. The last case is a gift row that no longer shows the first
 * gift's picture once it is bound to another gift.
 */
package tv.lorvenor.roomchat

import android.support.v4.app.FragmentActivity
import com.tv.lorvenor.hago.api.IHagoAdService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import android.widget.ImageView
import tv.athena.config.manager.AppConfig
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.util.AppContext
import tv.lorvenor.AppSession.waitFor
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.main.service.UserInfo
import tv.lorvenor.roomchat.api.IRoomchatService
import tv.lorvenor.roomchat.api.roomchatevent.EntranceChannelWaterEvent
import tv.lorvenor.roomchat.api.roomchatevent.GiftEvent
import tv.lorvenor.roomchat.api.roomchatevent.HagoAdChatEvent
import tv.lorvenor.roomchat.api.roomchatevent.LongPairEvent
import tv.lorvenor.roomchat.api.roomchatevent.SingMoreThanOneMinuteEvent
import tv.lorvenor.roomchat.roomchatholder.FollowMsgData
import tv.lorvenor.roomchat.roomchatholder.GiftMsgData
import tv.lorvenor.roomchat.roomchatholder.SimpleMsgData

@RunWith(RobolectricTestRunner::class)
class RoomChatFragmentTest {

    /**
     * commitNow attaches the fragment synchronously, so its handlers are in place before any event
     * is posted; the cast fails if the service returns another fragment type.
     */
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
        // Uid 99 is the one the follow event below has to name for this prompt.
        val singer = UserInfo(99L, "Singer", "", "", 0, "", "", 1)
        EventBus.post(SingMoreThanOneMinuteEvent(singer, emptyMap()))
        shadowOf(Looper.getMainLooper()).idle()
        val prompt = fragment.adapter!!.getmData().single() as FollowMsgData
        // The prompt appears with its button disabled.
        assertFalse(prompt.chatInfo.buttonEnable)

        // The event's second value, 99, matches the singer, so the same prompt object must now
        // have its button enabled.
        EventBus.post(LongPairEvent(1L, 99L))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(prompt.chatInfo.buttonEnable)
    }

    @Test
    fun entranceOfAUserShowsInTheChat() {
        val (_, fragment) = openChat()
        EventBus.post(EntranceChannelWaterEvent("Room", "Amy", 1, "Bob"))
        shadowOf(Looper.getMainLooper()).idle()
        val row = fragment.adapter!!.getmData().single() as SimpleMsgData
        // The expected text uses a curly apostrophe and a full-width exclamation mark, and must
        // match character for character.
        assertEquals("Amy has entered Bob’s live room. Welcome！", row.chatInfo.showContent.toString())
    }

    @Test
    fun adShownInTheChatCountsTowardsItsShowLimit() {
        val (_, fragment) = openChat()
        // The ad config for location 6 allows one show; the ad service picks it up asynchronously,
        // so the slot is polled below.
        BasicConfig.getInstance().init(RuntimeEnvironment.getApplication())
        AppConfig.init("test", "http://127.0.0.1:9")
        AppConfig.applyJson("""{"lorvenor_android_hago_ad":{"ad":[{"location":6,"show":true,"showLimit":1,"imageUrl":"http://img.example/6.png"}]}}""")
        val service = ServiceLocator.getService(IHagoAdService::class.java)
        waitFor("the ad slot") { service.getShowHagoAdInfo(6) != null }

        EventBus.post(HagoAdChatEvent(service.getShowHagoAdInfo(6)!!))
        shadowOf(Looper.getMainLooper()).idle()
        // A view holder at position 0 shows the ad row was laid out.
        assertNotNull(fragment.mChatRecyclerView.findViewHolderForAdapterPosition(0))
        // With showLimit 1, that single show uses up the ad.
        assertFalse(service.needShowHagoAd(6))
    }

    @Test
    fun giftRowReusedForAnotherGiftDropsThePictureOfTheFirst() {
        val (_, fragment) = openChat()
        val amy = UserInfo(7L, "Amy", "", "", 0, "", "", 1)
        // Two gift events from the same user produce rows 0 and 1.
        for (id in listOf(1, 2)) EventBus.post(GiftEvent(id, 1, amy, amy, 1, "", "Gift $id"))
        shadowOf(Looper.getMainLooper()).idle()
        val adapter = fragment.adapter!!
        // One holder, created by hand and bound twice, mimics RecyclerView reusing a row for a
        // different item.
        val row = adapter.onCreateViewHolder(fragment.mChatRecyclerView, GiftMsgData.getViewType())
        adapter.onBindViewHolder(row, 0)
        val picture = row.itemView.findViewById<ImageView>(R.id.gift_iv)
        assertNotNull(picture.drawable)
        adapter.onBindViewHolder(row, 1)
        // Binding the same holder to the second gift must clear the first gift's drawable.
        assertNull(picture.drawable)
    }
}
