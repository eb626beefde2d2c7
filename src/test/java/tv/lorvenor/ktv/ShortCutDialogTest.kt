/*
 * Shows a ShortCutDialog with two quick replies on a bare AppCompatActivity and checks that
 * newInstance returns null while it is up. It then clicks the second reply and expects only that
 * reply's msg to reach the callback, with the dialog closed afterwards.
 */
package tv.lorvenor.ktv

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import tv.lorvenor.ktv.ui.shortcut.ShortCutData
import tv.lorvenor.ktv.ui.shortcut.ShortCutDialog
import tv.lorvenor.main.R

@RunWith(RobolectricTestRunner::class)
class ShortCutDialogTest {

    @Test
    fun pickingAQuickReplyHandsItOnAndClosesTheDialog() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val picked = ArrayList<String>()
        val replies = arrayListOf(ShortCutData("1", "Great!"), ShortCutData("2", "Sing another one!"))
        val dialog = ShortCutDialog.newInstance(replies) { picked.add(it.msg) }!!
        dialog.show(activity.supportFragmentManager, "ShortCutDialog")
        // Runs the looper, so the dialog fragment is committed and shown before the next check.
        ShadowLooper.idleMainLooper()
        // Only one quick-reply dialog at a time.
        assertNull(ShortCutDialog.newInstance(replies) { })

        val list = dialog.dialog!!.findViewById<RecyclerView>(R.id.shortcutRV)
        // Measuring and laying out the list makes it create view holders; without this,
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        assertEquals(2, list.adapter!!.itemCount)
        // Position 1 is "Sing another one!", the second reply.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("Sing another one!"), picked)
        // isShowing is read from the class itself, not from the instance, which confirms the
        // one-at-a-time flag is cleared.
        assertFalse(ShortCutDialog.isShowing)
    }
}
