/*
 * Holds a parsed lyric: its kind (none, whole-line or per-word), its rows in file order, and start
 * and end times in milliseconds as the parser fills them. Each row carries its text and timing,
 * and per-word rows also carry a list of words, each with its own span.
 */
package tv.lorvenor.lyric

import android.support.annotation.IntDef

data class LyricInfo(
        @LyricMarker val type: Int,
        val lyricList: ArrayList<LyricRow>
) {
    var startTime: Int = 0
    /**
     * For whole-line lyrics with at least one row, setting this also writes the value into the
     * first row's end, so it must be assigned after the rows are in place.
     */
    var endTime: Int = 0
        set(value) {
            field = value
            if (type == SINGLE_LINE_LYRIC && lyricList.isNotEmpty()) {
                lyricList.first().end = value.toLong()
            }
        }
    var duration: Int = 0  // 总时长

    companion object {
        const val DEFAULT_LYRIC = 0  // 无歌词
        const val SINGLE_LINE_LYRIC = 1  // 全句歌词
        const val WORD_LYRIC = 2  // 逐字歌词
    }

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(DEFAULT_LYRIC, SINGLE_LINE_LYRIC, WORD_LYRIC)
    annotation class LyricMarker

    data class LyricRow(
            val start: Long,
            var end: Long,
            var lyric: String
    ) {
        var middle: Int = 0 // 本句歌词到下一句有效歌词的时间 逐个字歌词逻辑
        var shownMiddle: Boolean = false
        var offset: Float = -1f
        val lyricWord = ArrayList<LyricWord>()
        /**
         * Overridden because a data class's generated toString only covers constructor properties;
         * this one adds middle, shownMiddle, offset and lyricWord for the parser's debug logs.
         */
        override fun toString(): String {
            return "LyricRow(start=$start, end=$end, lyric='$lyric', middle=$middle, shownMiddle=$shownMiddle, offset=$offset, lyricWord=$lyricWord)"
        }
    }

    data class LyricWord(
            val start: Long,
            val end: Long,
            val word: String
    )

}
