/*
 * Runs a whole mix and checks what is saved. wav() writes a short PCM recording and accompaniment,
 * and TuningMixViewModel.startMix mixes them. The test then runs the main looper until the result
 * state reaches 5. Last, it reads the saved song and the local song row for the record from the
 * app database.
 */
package tv.lorvenor.tuning

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.util.AppContext
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.main.bean.EffectItem
import tv.lorvenor.main.bean.HomeAccompanimentInfo
import tv.lorvenor.main.bean.RecordInfo
import tv.lorvenor.main.bean.RecordTuningInfo
import tv.lorvenor.main.db.AppDatabaseBuilder
import tv.lorvenor.tuning.viewmodel.TuningMixViewModel
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
class TuningMixTest {

    /** A mono 16-bit 8 kHz WAV of [count] samples of [value]. */
    private fun wav(path: String, count: Int, value: Short) {
        // The record's folder may not exist yet, so it is created before the file is opened.
        File(path).parentFile.mkdirs()
        DataOutputStream(FileOutputStream(path)).use { out ->
            fun int(v: Int) = out.writeInt(Integer.reverseBytes(v))
            fun short(v: Int) = out.writeShort(java.lang.Short.reverseBytes(v.toShort()).toInt())
            // The RIFF size counts every byte after this field: 36 header bytes plus the data. For
            // 8000 samples that is 36 + 16000 = 16036.
            out.writeBytes("RIFF"); int(36 + count * 2); out.writeBytes("WAVEfmt ")
            // The fmt chunk holds 16 bytes: PCM format 1, one channel, 8000 Hz, a byte rate of
            // 16000 (8000 × 2 bytes), a block of 2 bytes and 16 bits per sample.
            int(16); short(1); short(1); int(8000); int(16000); short(2); short(16)
            out.writeBytes("data"); int(count * 2)
            repeat(count) { short(value.toInt()) }
        }
    }

    @Test
    fun mixIsSavedAsLocalSong() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        AppContext.init(app)
        BasicConfig.getInstance().init(app)
        val record = RecordInfo.CREATOR.fromAccompaniment(HomeAccompanimentInfo(acpId = 7, songName = "Mine"))
        // 8000 samples at 8 kHz last one second, which matches the 1000 ms given as the recording
        // length.
        record.recordDuring = 1000
        record.instrumentalFilePath = record.recordDir + "/accompaniment.wav"
        wav(record.recordFilePath, 8000, 1000)
        // The accompaniment uses a different constant sample value from the voice, so each input
        // stays distinct.
        wav(record.instrumentalFilePath, 8000, 2000)

        val mix = TuningMixViewModel(app)
        mix.startMix(record, RecordTuningInfo(recordId = record.recordId), EffectItem())
        // State 1 is already set when startMix returns, before any mixing work has run on the
        // looper.
        assertEquals(1, mix.resultLiveData.value!!.state)
        val end = System.currentTimeMillis() + 10000
        // The mix finishes in the background, so the looper is run for up to ten seconds until
        // state 5 appears.
        while (mix.resultLiveData.value?.state != 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(5, mix.resultLiveData.value!!.state)

        val song = AppDatabaseBuilder.getInstance(app).homeDao.queryById(mix.songId)
        assertEquals("Mine", song.musicName)
        // The saved file name starts with the accompaniment id 7, and the file lives in the Save
        // folder as AAC.
        assertTrue(song.mixedFilePath.endsWith(".aac") && song.mixedFilePath.contains("/Save/7-Mix-Lorvenor-"))
        // The size stored for the song must equal the real length of the mixed file on disk.
        assertEquals(File(song.mixedFilePath).length(), song.size)
        assertTrue(song.size > 44)
        // The record's own local song row is expected to move to state 30 after the mix.
        assertEquals(30, AppDatabaseBuilder.getInstance(app).localSongDao.queryById(record.recordId)!!.state)
    }
}
