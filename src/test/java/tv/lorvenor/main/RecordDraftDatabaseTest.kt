/*
 * Checks that a recording draft made from an accompaniment is stored, updated and deleted in the
 * local database, and that a beautified record survives a Parcel round trip. The first test
 * prepares the Robolectric app with storage permission, mounted external storage and initialised
 * app contexts before it gets the DAO. It then drives the draft and reads the DAO after each step.
 * The update and the delete show up in the DAO only after a delay, so it polls with waitFor before
 * asserting.
 */
package tv.lorvenor.main

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.util.AppContext
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.main.bean.HomeAccompanimentInfo
import tv.lorvenor.main.bean.RecordInfo
import tv.lorvenor.main.db.AppDatabaseBuilder
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RecordDraftDatabaseTest {

    /**
     * Polls check every 20 ms for up to 5 seconds and returns whether or not it held, so the
     * assert that follows each call is what reports a timeout.
     */
    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @Test
    fun draftIsCreatedUpdatedAndDeleted() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Permission and a mounted state are set before the draft is made, because the test then
        // expects the draft's directory to exist on disk.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        AppContext.init(app)
        BasicConfig.getInstance().init(app)
        val dao = AppDatabaseBuilder.getInstance(app).localSongDao

        // Creating the draft already writes a row. The test expects a positive id, a directory
        // path holding "/Lorvenor/.Record/" plus the acpId 42 and a dash, and a row whose
        // musicName is the songName.
        val draft = RecordInfo.CREATOR.fromAccompaniment(HomeAccompanimentInfo(acpId = 42, songName = "Song"))
        assertTrue(draft.recordId > 0)
        assertTrue(File(draft.recordDir).isDirectory)
        assertTrue(draft.recordDir.contains("/Lorvenor/.Record/42-"))
        assertEquals("Song", dao.queryById(draft.recordId)!!.musicName)

        draft.score = 87
        draft.updateReord()
        // The new score reaches the DAO later, so the test polls until the row reads 87.
        waitFor { dao.queryById(draft.recordId)!!.score == 87 }
        assertEquals(87, dao.queryById(draft.recordId)!!.score)

        draft.deleteRecord(true)
        waitFor { dao.queryById(draft.recordId) == null }
        assertNull(dao.queryById(draft.recordId))
    }

    @Test
    fun parcelKeepsTheBeautifiedRecordingForTheMix() {
        val record = RecordInfo(acpId = 3, recordDir = "/r")
        record.recordFileType = RecordInfo.RECORD_TYPE_BEAUTIFIED
        val parcel = android.os.Parcel.obtain()
        record.writeToParcel(parcel, 0)
        // The Parcel is rewound to 0 after writing, or the read would start past the written data.
        parcel.setDataPosition(0)
        val restored = RecordInfo.CREATOR.createFromParcel(parcel)
        // With RECORD_TYPE_BEAUTIFIED set, the restored export path must equal the original's
        // oneKeyBeautifyFilePath.
        assertEquals(record.oneKeyBeautifyFilePath, restored.exportRecordFilePath)
    }
}
