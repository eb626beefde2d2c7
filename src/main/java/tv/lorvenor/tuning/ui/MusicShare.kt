/*
 * Extension helpers that turn a RecordInfo and its MusicLevel into the text, drawables and colors
 * used on the share and score screens. Levels S, SS and SSS count as top tier and pick the _s
 * resources, and every other level picks the _a ones. A score is mapped linearly from scoreRange
 * onto similarRange, then shown as a whole percent with a styled percent sign. Share copy picks a
 * random template for the level and fills in its singer and style placeholders.
 */
package tv.lorvenor.tuning.ui

import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import tv.athena.auth.api.AccountManager
import tv.athena.util.RuntimeInfo
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.RecordInfo
import tv.lorvenor.main.kpi.MusicLevel
import java.util.Locale
import java.util.Random
import kotlin.math.max

public fun RecordInfo.formatMusicName(): String {
    return "" + musicName + ""
}

/**
 * Reads the genre names from resources and clamps genre into their bounds. The clamped value is
 * written back into the record, so with 5 names a genre of 9 becomes 4 and stays 4.
 */
public fun RecordInfo.getGenreName(): String {
    val stringArray = RuntimeInfo.sAppContext.resources.getStringArray(R.array.music_genre)
    // Clamp the stored genre index into the bounds of the genre array
    if (genre < 0) {
        genre = 0
    }
    if (genre >= stringArray.size) {
        genre = stringArray.size - 1
    }
    return stringArray[genre]
}

public fun RecordInfo.getAccountName(): String {
    // Gives an empty name when no one is logged in or when no account is returned.
    return if (AccountManager.isLoggedIn()) AccountManager.getAccount()?.name ?: "" else ""
}

public fun RecordInfo.getAccountHeadUrl(): String {
    return if (AccountManager.isLoggedIn()) AccountManager.getAccount()?.headUrl?.toString() ?: "" else ""
}

/**
 * A level is usable only when both ranges pass isValid and ratio is at most 1.
 */
public fun MusicLevel.isLevelValid(): Boolean {
    return similarRange.isValid() && scoreRange.isValid() && ratio <= 1
}

public fun MusicLevel.getShareScoreImage(): Int {
    return if (isTopLevel(this)) {
        if (Locale.getDefault().language == "")R.drawable.share_score_txt_s_ins else R.drawable.share_score_txt_s
    } else {
        if (Locale.getDefault().language == "") R.drawable.share_score_txt_a_ins else R.drawable.share_score_txt_a
    }
}

public fun MusicLevel.getRecordScoreBg(): Int {
    return if (isTopLevel(this)) R.drawable.record_score_bg_s else R.drawable.record_score_bg_a
}

public fun MusicLevel.getScoreTvBg(): Int {
    return if (isTopLevel(this)) R.drawable.score_tv_bg_s else R.drawable.score_tv_bg_a
}

public fun MusicLevel.getScoreTvColor(): Int {
    return if (isTopLevel(this)) R.color.share_score_tv_s else R.color.share_score_tv_a
}

public fun MusicLevel.mapScoreToSimilarity(score: Int): Float {
    // Scores below scoreRange.min are raised to it, but higher scores are not capped. With
    // scoreRange.min 60 and diff 40, and similarRange.min 0.8 and diff 0.2, a score of 80 gives
    // 0.8 + 20 * 0.2 / 40 = 0.9.
    val acpScoreResult = max(score, scoreRange.min)
    return similarRange.min + ((acpScoreResult - scoreRange.min).toFloat() * similarRange.diff
            / scoreRange.diff)
}

public fun MusicLevel.formatScorePercent(score: Int): String {
    // toInt truncates, so 0.899 becomes 89 rather than 90.
    val percent = (mapScoreToSimilarity(score) * 100).toInt()
    return String.format("%d%%", percent)
}

public fun MusicLevel.styleScorePercent(score: Int): SpannableString {
    val style = SpannableString(formatScorePercent(score))
    val start = style.indexOf("%")
    // Only the percent sign and anything after it get the 20dp size span and the normal style
    // span.
    if (start != -1) {
        style.setSpan(AbsoluteSizeSpan(20, true), start, style.length, 0)
        style.setSpan(StyleSpan(0), start, style.length, 0)
    }
    return style
}

private fun isTopLevel(level: MusicLevel) = level.level == "S" || level.level == "SS" || level.level == "SSS"

private fun getLevelCopywritings(level: String): List<String> {
    // Any level other than S, SS, SSS or A falls back to the B templates.
    val copywritingArray = when(level) {
        "S" -> R.array.level_s_copywriting
        "SS" -> R.array.level_ss_copywriting
        "SSS" -> R.array.level_sss_copywriting
        "A" -> R.array.level_a_copywriting
        "B" -> R.array.level_b_copywriting
        else -> R.array.level_b_copywriting
    }
    return RuntimeInfo.sAppContext.resources.getStringArray(copywritingArray).toList()
}

public fun MusicLevel.buildShareCopy(recordInfo: RecordInfo): String {
    val levelCopywritings = getLevelCopywritings(level)
    if (levelCopywritings.isEmpty()) {
        return ""
    }
    var copywritings = levelCopywritings.toMutableList()
    // Drop templates whose placeholders cannot be filled with a known value
    if ("unknown".equals(recordInfo.musicSinger, true)) {
        copywritings = copywritings.filterNot { it.contains("[{singer}]") }.toMutableList()
    }
    if ("unknown".equals(recordInfo.getGenreName(), true)) {
        copywritings = copywritings.filterNot { it.contains("[{style}]") }.toMutableList()
    }
    // The pick is uniform over the templates that survive filtering. Both placeholders are
    // replaced in the chosen template, and one it lacks leaves the text unchanged.
    val index = Random().nextInt(copywritings.size)
    return copywritings[index].replace("[{singer}]",
            recordInfo.musicSinger).replace("[{style}]", recordInfo.getGenreName())
}
