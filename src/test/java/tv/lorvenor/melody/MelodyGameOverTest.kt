package tv.lorvenor.melody

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.main.R
import tv.lorvenor.main.kpi.INavigator
import tv.lorvenor.melody.gameover.MelodyGameOverActivity
import tv.lorvenor.melody.matching.MelodyMatchingActivity

/** The stand-alone game-over screen: with no game behind it, playing again starts a quick match. */
@RunWith(RobolectricTestRunner::class)
class MelodyGameOverTest {

    @After
    fun close() = MelodyKit.closeAll()

    @Test
    fun playingAgainFromTheGameOverScreenStartsAQuickMatch() {
        MelodyKit.start()
        RoomHolder.getRoom()?.let { RoomHolder.clearRoom(it) }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ServiceLocator.getService(INavigator::class.java)!!.navigateMelodyGameOverActivity(host, 0)
        val over = MelodyKit.next(host, MelodyGameOverActivity::class.java)
        assertEquals(0, over.findViewById<RecyclerView>(R.id.game_over_ranking_rv).adapter!!.itemCount)

        over.findViewById<View>(R.id.game_over_restart).performClick()
        val intent = shadowOf(over).nextStartedActivity
        assertEquals(MelodyMatchingActivity::class.java.name, intent.component!!.className)
        assertEquals(MelodyMatchingActivity.MODE_QUICK, intent.getIntExtra("matching_mode", 0))
        assertEquals(MelodyMatchingActivity.TYPE_ALL, intent.getIntExtra("matching_type", 0))
    }
}
