/*
 * Drives the tuning screen and one of its views under Robolectric. The first test prepares the
 * environment first, since the record's files live on storage: it grants write permission, mounts
 * storage, then initialises AppContext, BasicConfig and AppConfig. It then opens TuningActivity
 * for a record, checks its tabs and checks that saving shows the mix progress fragment. The other
 * tests check that server effects load as null when there is no remote config, and that
 * EffectEditView drops its old cells when it is given a new list.
 */
package tv.lorvenor.tuning

import android.content.Intent
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.graphics.ColorUtils
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import tv.athena.util.AppContext
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.HomeAccompanimentInfo
import tv.lorvenor.main.bean.RecordInfo
import tv.lorvenor.tuning.viewmodel.EditEffectViewModel
import tv.lorvenor.view.EffectEditView
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TuningActivityTest {

    @Test
    fun opensWithItsTabsAndSaveStartsTheMix() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        AppContext.init(app)
        BasicConfig.getInstance().init(app)
        tv.athena.config.manager.AppConfig.init("test", "http://127.0.0.1:9")
        val record = RecordInfo.CREATOR.fromAccompaniment(HomeAccompanimentInfo(acpId = 9, songName = "Tune"))
        // The recording file only needs to exist for the screen to open, so it is left empty.
        File(record.recordFilePath).writeBytes(ByteArray(0))

        // The record travels to the activity as a Parcelable under the extra key the activity
        // reads.
        val intent = Intent(app, TuningActivity::class.java).putExtra("extra_record_info", record)
        val activity = Robolectric.buildActivity(TuningActivity::class.java, intent).setup().get()
        var tabs: TabLayout? = null
        // The tabs appear some time after setup, so the main looper is run repeatedly for up to
        // five seconds until the tab layout can be found.
        val end = System.currentTimeMillis() + 5000
        while (tabs == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            tabs = activity.findViewById(R.id.tabTuning)
            Thread.sleep(20)
        }
        assertNotNull(tabs)
        // There are three tabs, and the first one carries the tuning title string.
        assertEquals(3, tabs!!.tabCount)
        assertEquals(app.getString(R.string.edit_tuning_title), tabs.getTabAt(0)!!.text)
        // Each tab label reads light on the dark screen.
        val strip = tabs.getChildAt(0) as ViewGroup
        // The tab strip is taken as the first child of the TabLayout, with one child view per tab.
        for (i in 0 until 3) {
            val tab = strip.getChildAt(i) as ViewGroup
            // Each tab view holds an icon and a label, so the first TextView among its children is
            // used as the label.
            val label = (0 until tab.childCount).map { tab.getChildAt(it) }.first { it is TextView } as TextView
            // A luminance above 0.3 on the 0 to 1 scale counts as light enough.
            assertTrue(ColorUtils.calculateLuminance(label.currentTextColor) > 0.3)
        }

        // The save click posts its work, so the looper must run before the progress fragment is
        // looked up by its tag.
        activity.findViewById<android.view.View>(R.id.btnSaveDraft).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("tag_mixed_progress"))
    }

    @Test
    fun serverEffectsWithoutRemoteConfigLoadAsNothing() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.init(app)
        BasicConfig.getInstance().init(app)
        tv.athena.config.manager.AppConfig.init("test", "http://127.0.0.1:9")
        // Loading effects under the "Server" category gives null rather than an empty list when
        // there is no remote config.
        assertNull(EditEffectViewModel(app).loadEffects("Server"))
    }

    @Test
    fun effectCellsGivenAgainReplaceTheOldOnes() {
        val view = EffectEditView(RuntimeEnvironment.getApplication(), null)
        view.addSwitch("EQ", true)
        // The first list has two cells and sits under the EQ switch, which makes three children
        // for now.
        view.updateCells(listOf(EffectEditView.CellConfig(12, -12, 10, "Preamp"), EffectEditView.CellConfig(12, -12, 10, "31Hz")))
        view.updateCells(listOf(EffectEditView.CellConfig(12, -12, 10, "Preamp")))
        // Two children means the switch plus one new cell, so both earlier cells were removed.
        assertEquals(2, view.childCount)
        // Child 1 is the only cell. With a range of -12 to 12 at 10 steps per unit, progress 155
        // is expected to give -12 + 155 / 10 = 3.5.
        view.getChildAt(1).findViewById<SeekBar>(R.id.cellSeekbar).progress = 155
        assertEquals(3.5f, view.mValues!![0].toFloat(), 0.001f)
    }
}
