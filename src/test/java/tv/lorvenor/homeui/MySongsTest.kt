/*
 * Inserts a recorded song into the app database and opens My Songs through the router the way a
 * link would. It checks that the row is listed, then deletes it with a long press and a confirm,
 * and expects both the list and the table to empty.
 */
package tv.lorvenor.homeui

import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import tv.lorvenor.AppSession.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.homeui.api.IRouterService
import tv.lorvenor.homeui.bean.LocalSongInfo
import tv.lorvenor.homeui.mysong.MySongActivity
import tv.lorvenor.main.db.AppDatabaseBuilder

@RunWith(RobolectricTestRunner::class)
class MySongsTest {

    /** Room refuses the main thread, which runs the test. */
    private fun <T> offMain(block: () -> T): T {
        // The worker thread writes result and join() makes it visible here; if block throws or
        // returns null, result stays null and the !! fails.
        var result: T? = null
        Thread { result = block() }.apply { start(); join() }
        return result!!
    }

    @Test
    fun savedRecordingIsListedFromItsRouteAndDeleteRemovesIt() {
        val app = RuntimeEnvironment.getApplication()
        val dao = AppDatabaseBuilder.getInstance(app).homeDao
        // Only musicName is checked on screen; the other fields just fill the row.
        offMain { dao.insert(LocalSongInfo(songId = 7, acpId = 1001, musicName = "Rindu Malam", score = 88, size = 2048)) }

        ServiceLocator.getService(IRouterService::class.java)!!.handlerUri("singomobile://home/MySongActivity", app)
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns, so the intent is kept in started on
        // the first hit.
        waitFor { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        assertEquals(MySongActivity::class.java.name, started!!.component!!.className)
        val screen = Robolectric.buildActivity(MySongActivity::class.java, started).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_songs)
        waitFor { list.childCount == 1 }
        assertEquals("Rindu Malam", list.getChildAt(0).findViewById<TextView>(R.id.song_name).text.toString())

        list.getChildAt(0).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { list.adapter!!.itemCount == 0 }
        // The table is queried off the main thread, and blockingFirst takes its first emission,
        // which must be empty after the delete.
        waitFor { offMain { dao.queryAll().blockingFirst() }.isEmpty() }
    }
}
