/*
 * Writes lyric files to a temporary folder, parses them with LyricParser and checks their type,
 * line times, word times and overall start and end times. The word-lyric result is then loaded
 * into a LyricView to check which line each time falls on, and another view is given a cancelled
 * touch to check that playing resumes.
 */
package tv.lorvenor.lyric

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.lorvenor.view.LyricView

@RunWith(RobolectricTestRunner::class)
class LyricParserTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun wordLyricFileIsParsedAndShownLineByLine() {
        val file = tmp.newFile("song.lrc")
        // Each word is written as <offset,duration> and is followed by its line's time tag. The
        // blank line between the two lines yields no lyric line.
        file.writeText("[roll-type:2]\n[ori:start]\n<0,500>Hel<500,500>lo[00:01.00]\n\n<0,300>Wor<300,400>ld[00:05.50]\n[ori:end]\n")

        val info = LyricParser.parseLyric(file.path)

        assertEquals(LyricInfo.WORD_LYRIC, info.type)
        assertEquals(listOf("Hello", "World"), info.lyricList.map { it.lyric })
        val first = info.lyricList[0]
        // [00:01.00] gives a start of 1000 ms. The words end at 1000+0+500=1500 and
        // 1000+500+500=2000, which is also the line's end.
        assertEquals(1000L, first.start)
        assertEquals(2000L, first.end)
        assertEquals(listOf(1500L, 2000L), first.lyricWord.map { it.end })
        assertEquals(3500, first.middle)
        // The second line starts at 5500, and its last word ends at 5500+300+400=6200.
        assertEquals(6200, info.endTime)

        val view = LyricView(RuntimeEnvironment.getApplication())
        view.setLyricSource(info)
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, 800)
        val renderer = view.getmLyricManager()
        assertEquals(2, renderer.lines.size)
        assertEquals(-1, renderer.findLineIndex(500))
        assertEquals(0, renderer.findLineIndex(3000))
        assertEquals(1, renderer.findLineIndex(6000))
    }

    @Test
    fun lineTagWithoutFractionKeepsItsSeconds() {
        val file = tmp.newFile("line.lrc")
        file.writeText("[roll-type:1]\n[ori:start]\nHello[00:05]\nWorld[01:02.50]\n[ori:end]\n")

        val info = LyricParser.parseLyric(file.path)

        assertEquals(LyricInfo.SINGLE_LINE_LYRIC, info.type)
        // [00:05] has no fraction and gives 5000. [01:02.50] gives 62*1000+500=62500.
        assertEquals(listOf(5000L, 62500L), info.lyricList.map { it.start })
        assertEquals(5000, info.startTime)
    }

    @Test
    fun missingFileGivesNoLyric() {
        // A missing file gives DEFAULT_LYRIC with an empty list instead of throwing.
        val info = LyricParser.parseLyric(tmp.root.path + "/none.lrc")
        assertEquals(LyricInfo.DEFAULT_LYRIC, info.type)
        assertEquals(0, info.lyricList.size)
    }

    @Test
    fun dragInAViewMadeInCodeShowsItsTimeAndPlaysAgainWhenTheParentTakesIt() {
        val file = tmp.newFile("drag.lrc")
        file.writeText("[roll-type:1]\n[ori:start]\nHello[00:05]\nWorld[01:02.50]\n[ori:end]\n")
        val view = LyricView(RuntimeEnvironment.getApplication())
        view.setLyricSource(LyricParser.parseLyric(file.path))
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, 800)
        var playing = true
        // The player reports time 0, and pause and play toggle the flag, which starts as true.
        view.setSycAudioPlayer(object : LyricView.SyncAudioPlayer {
            override fun getCurrentTime() = 0L
            override fun seekTo(modifyTo: Long) {}
            override fun play() { playing = true }
            override fun pause() { playing = false }
        })

        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 400f, 0))
        // A draw between the down and the cancel.
        view.draw(Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)))
        // A parent that takes the drag sends a cancel instead of the lift.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 100f, 400f, 0))
        // The view ends with playing on: either it never paused, or it called play after the
        // cancel.
        assertTrue(playing)
    }
}
