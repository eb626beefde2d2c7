/*
 * Opens the game-over screen through the INavigator service with no room held in RoomHolder, then
 * checks it from a plain host Activity. Each test starts the app, clears any held room, navigates
 * and picks up the started screen with MelodyKit.next, which also records it for teardown. The
 * After method destroys those screens and logs out, so neither a screen nor a session carries into
 * the next test.
 */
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
import tv.athena.auth.api.AuthManager
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.AppSession
import tv.lorvenor.AppSession.waitFor
import tv.lorvenor.main.R
import tv.lorvenor.main.kpi.INavigator
import tv.lorvenor.melody.gameover.MelodyGameOverActivity
import tv.lorvenor.melody.matching.MelodyMatchingActivity

/** The stand-alone game-over screen: with no game behind it, playing again starts a quick match, and the user's own avatar opens his own card. */
@RunWith(RobolectricTestRunner::class)
class MelodyGameOverTest {

    @After
    fun close() {
        // Destroys every screen MelodyKit.next opened in this test, newest first.
        MelodyKit.closeAll()
        AuthManager.logout()
    }

    @Test
    fun playingAgainFromTheGameOverScreenStartsAQuickMatch() {
        MelodyKit.start()
        // Clearing the held room is what leaves the screen without a game. That is why the ranking
        // list below has 0 rows.
        RoomHolder.getRoom()?.let { RoomHolder.clearRoom(it) }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ServiceLocator.getService(INavigator::class.java)!!.navigateMelodyGameOverActivity(host, 0)
        val over = MelodyKit.next(host, MelodyGameOverActivity::class.java)
        assertEquals(0, over.findViewById<RecyclerView>(R.id.game_over_ranking_rv).adapter!!.itemCount)

        over.findViewById<View>(R.id.game_over_restart).performClick()
        // The click's intent is only read from the shadow here, not launched. So the matching
        // screen is checked by class name and extras.
        val intent = shadowOf(over).nextStartedActivity
        assertEquals(MelodyMatchingActivity::class.java.name, intent.component!!.className)
        // getIntExtra defaults to 0, so a missing extra passes only if the constant is itself 0.
        assertEquals(MelodyMatchingActivity.MODE_QUICK, intent.getIntExtra("matching_mode", 0))
        assertEquals(MelodyMatchingActivity.TYPE_ALL, intent.getIntExtra("matching_type", 0))
    }

    @Test
    fun theOwnAvatarOpensTheUsersOwnCardWithoutActions() {
        MelodyKit.start()
        // The login makes a current user whose own avatar the game-over header shows.
        AppSession.login("81200000537")
        RoomHolder.getRoom()?.let { RoomHolder.clearRoom(it) }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ServiceLocator.getService(INavigator::class.java)!!.navigateMelodyGameOverActivity(host, 0)
        val over = MelodyKit.next(host, MelodyGameOverActivity::class.java)

        // No profile is cached here, so the card keeps the uid it was opened with: the user's own, with no follow or report.
        over.findViewById<View>(R.id.melody_game_over_personal_avatar).performClick()
        // The card is a child fragment of the game-over fragment, so it is looked up in that
        // fragment's childFragmentManager and not in the activity's.
        val fragments = over.supportFragmentManager.findFragmentByTag("melodyGameOverFragment")!!.childFragmentManager
        waitFor("the card") { fragments.findFragmentByTag("PersonalMaterial")?.view != null }
        val card = fragments.findFragmentByTag("PersonalMaterial")!!.view!!
        // The follow and report controls are expected INVISIBLE, not GONE, on the user's own card.
        assertEquals(View.INVISIBLE, card.findViewById<View>(R.id.personal_follow_center).visibility)
        assertEquals(View.INVISIBLE, card.findViewById<View>(R.id.personal_accusation).visibility)
    }
}
