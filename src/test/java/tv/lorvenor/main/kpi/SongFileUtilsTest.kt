/*
 * Checks SongFileUtils against a song package written into a temporary folder named "7_abc".
 * Validity is checked with one file and then with both files, and the path, name-suffix and
 * extension helpers are checked on sample strings.
 */
package tv.lorvenor.main.kpi

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.lorvenor.main.bean.HomeAccompanimentInfo
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SongFileUtilsTest {
    @get:Rule
    val dir = TemporaryFolder()

    @Test
    fun songPackageNeedsAccompanimentAndLyric() {
        val unzip = dir.newFolder("7_abc")
        File(unzip, "accompaniment.wav").writeText("a")
        val info = HomeAccompanimentInfo(acpId = 7)
        info.unzipPath = unzip.path
        // With only accompaniment.wav present the package is not valid. Writing lyric.lrc on the
        // next step makes it valid.
        assertFalse(SongFileUtils.isMusicDataValid(info))
        File(unzip, "lyric.lrc").writeText("l")
        assertTrue(SongFileUtils.isMusicDataValid(info))
        assertEquals(File(unzip, "accompaniment.wav").path, SongFileUtils.getAccompanimentPath(unzip.path))
        assertEquals("abc", SongFileUtils.getPathAfterUnderscore("7_abc"))
        assertEquals("m4a", SongFileUtils.getSupportedExtension("http://h/song.m4a"))
        // An extension the helper does not keep, such as ogg, yields "mp3". A URL ending in .m4a
        // keeps "m4a".
        assertEquals("mp3", SongFileUtils.getSupportedExtension("song.ogg"))
    }
}
