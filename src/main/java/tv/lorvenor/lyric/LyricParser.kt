/*
 * Reads a lyric file line by line into a LyricInfo. A line containing roll-type picks whole-line
 * or per-word parsing. Only non-blank lines between the ori:start and ori:end markers become rows,
 * and a row that fails to parse is logged and dropped. A second pass then derives timing from
 * neighbouring rows: whole-line rows end where the next one begins, per-word rows get the gap to
 * the next row, and the first row's start sets startTime. Tags such as [mm:ss.xx] become
 * milliseconds through parseTimestamp.
 */
package tv.lorvenor.lyric

import android.text.TextUtils
import java.io.File
import tv.athena.klog.api.KLog
import tv.athena.util.file.FileUtils

object LyricParser {

    private val timeTagRegex = "\\[\\d*:\\d*.\\d*]".toRegex()
    private val wordTagRegex = "<\\d*,\\d*>".toRegex()

    fun parseLyric(lyricPath: String): LyricInfo {
        // An empty path or a missing file both give an empty DEFAULT_LYRIC result instead of
        // throwing.
        if (TextUtils.isEmpty(lyricPath)) {
            KLog.error("LyricParser", "parseLyric error lyricPath:$lyricPath")
            return LyricInfo(LyricInfo.DEFAULT_LYRIC, ArrayList())
        }
        KLog.info("LyricParser", "parseLyric $lyricPath")
        val lyricList = ArrayList<LyricInfo.LyricRow>()
        // This stays 0 until a roll-type line is seen. With any value other than 1 or 2, lyric
        // lines are skipped, but the result still carries that type.
        var rollType = 0
        var lyricStart = false
        if (FileUtils.isFileExist(lyricPath)) {
            File(lyricPath).forEachLine {
                // Branch order matters: marker and roll-type lines are matched first, so they are
                // never parsed as lyric rows, even inside the markers.
                when {
                    it.contains("roll-type") -> {
                        // This call sits outside the try, so a roll-type line it cannot parse
                        // throws out of parseLyric.
                        rollType = parseRollType(it)
                    }
                    it.contains("ori:start") -> {
                        lyricStart = true
                    }
                    it.contains("ori:end") -> {
                        lyricStart = false
                    }
                    lyricStart -> {
                        if (it.isNotBlank()) {
                            try {
                                when (rollType) {
                                    // 1:句切 2:字切
                                    LyricInfo.SINGLE_LINE_LYRIC -> {
                                        lyricList.add(parseLyricLine(it))
                                    }
                                    LyricInfo.WORD_LYRIC -> {
                                        lyricList.add(parseLyricWord(it))
                                    }
                                }
                            } catch (e: Exception) {
                                // A line with no time tag or with bad numbers lands here; it is
                                // logged and left out, and later lines go on parsing.
                                KLog.error("LyricParser", "lyricPath ", e)
                            }
                        }
                    }
                }
            }
            val lyricInfo = LyricInfo(rollType, lyricList)
            var endTime = 0L
            if (rollType == LyricInfo.SINGLE_LINE_LYRIC) {
                lyricList.forEachIndexed { index, row ->
                    if (index == 0) {
                        lyricInfo.startTime = row.start.toInt()
                    }
                    if (index < lyricList.size - 1) {
                        // Each row except the last ends where the next one starts; for example,
                        // rows at 1000 and 4000 give the first an end of 4000. The last row keeps
                        // the 0 set by parseLyricLine.
                        row.end = lyricList[index + 1].start
                    }
                }
            } else if (rollType == LyricInfo.WORD_LYRIC) {
                lyricList.forEachIndexed { index, row ->
                    if (index == 0) {
                        lyricInfo.startTime = row.start.toInt()
                    }
                    if (index < lyricList.size - 1) {
                        // This is the gap from this row's last word to the next row's tag. For
                        // example, an end of 1500 and a next start of 3000 give 1500, while
                        // overlapping rows give a negative value. The last row keeps 0.
                        row.middle = (lyricList[index + 1].start - row.end).toInt()
                    }
                    KLog.debug("LyricParser", "$index $row")
                    // Gaps above 10_000 ms are also logged at info level.
                    if (row.middle > 10_000) {
                        KLog.info("LyricParser", "$index > ${10_000}, $row")
                    }
                }
                // Only per-word lyrics take an endTime from the last row; for every other type it
                // stays 0.
                lyricList.lastOrNull()?.let {
                    endTime = it.end
                }
            }
            lyricInfo.endTime = endTime.toInt()
            return lyricInfo
        } else {
            return LyricInfo(LyricInfo.DEFAULT_LYRIC, ArrayList())
        }
    }

    private fun parseLyricLine(input: String): LyricInfo.LyricRow {
        // first() throws when the line has no time tag, and parseLyric catches that. The row text
        // is whatever precedes the first tag, and parseLyric fills in the end later.
        val timestamp = parseTimestamp(timeTagRegex.findAll(input).first().value)
        val data = timeTagRegex.split(input).first()
        KLog.debug("LyricParser", "parseLyricLine $timestamp, $data")
        return LyricInfo.LyricRow(timestamp, 0, data)
    }

    private fun parseLyricWord(input: String): LyricInfo.LyricRow {
        val timestamp = parseTimestamp(timeTagRegex.findAll(input).first().value)
        val data = timeTagRegex.split(input).first()
        val lyricRow = LyricInfo.LyricRow(timestamp, 0, "")
        // As an example, <0,200>Hi<200,300>yo[00:01.00] has a timestamp of 1000. That gives Hi
        // from 1000 to 1200 and yo from 1200 to 1500, the text Hiyo, and a row end of 1500.
        val wordTags = wordTagRegex.findAll(data)
        wordTags.forEach {
            val wordOffsets = parseWordOffsets(it.value)
            val start = timestamp + wordOffsets[0]  // 当前字的开始时间偏移值
            val end = start + wordOffsets[1]
            // A word runs from just after its tag to just before the next tag, or to the end of
            // the text for the last tag.
            val endIndex = it.next()?.range?.start?.minus(1) ?: data.length - 1
            val word = data.substring(it.range.endInclusive + 1..endIndex)
            lyricRow.lyric += word
            lyricRow.lyricWord.add(LyricInfo.LyricWord(start, end, word))
            if (it.next() == null) {
                // 最后一个字的结束时间作为本句的end
                lyricRow.end = end
            }
        }
        KLog.debug("LyricParser", "parseLyricWord $lyricRow")
        return lyricRow
    }

    private fun parseRollType(input: String): Int {
        // For example, [roll-type:2] becomes 2; the field after the first colon must be an
        // integer, or this throws.
        return input.replace("[", "").replace("]", "").split(":")[1].toInt()
    }

    private fun parseTimestamp(input: String): Long {
        var min = 0
        var sec = 0
        var mSec = 0
        // 剔除"["和"]"
        val time = input.replace("[", "").replace("]", "")
        val timeArray = time.split(":")
        // Anything other than exactly one colon yields 0 instead of throwing.
        if (timeArray.size != 2) {
            return 0
        }
        min = timeArray[0].toInt()
        val secAndMSec = timeArray[1].split(".")
        // Without a dot, the whole part is seconds and mSec stays 0, so [01:05] gives 65000.
        if (secAndMSec.size == 2) {
            sec = secAndMSec[0].toInt()
            mSec = secAndMSec[1].toInt()
        } else if (secAndMSec.size == 1) {
            sec = secAndMSec[0].toInt()
        }
        // The fraction is multiplied by 10, so [01:05.30] gives 60000 + 5000 + 300 = 65300.
        return (min * 60 * 1_000 + sec * 1_000 + mSec * 10).toLong()
    }

    private fun parseWordOffsets(input: String): Array<Int> {
        val offsets = input.replace("<", "").replace(">", "").split(",")
        // This takes the first two comma fields, so <200,300> gives [200, 300]; parseLyricWord
        // uses them as the offset from the row start and the length.
        return arrayOf(offsets[0].toInt(), offsets[1].toInt())
    }
}
