/*
 * Holds one singer's data, kept by @Keep from being removed or renamed during code shrinking, and
 * derives an avatar thumbnail URL and a HomeAccompanimentInfo.Singer from it; the companion holds
 * the integer codes for type and language.
 */
package tv.lorvenor.homeui.singer.viewmodel

import android.support.annotation.IntDef
import android.support.annotation.Keep
import kotlin.annotation.AnnotationRetention
import tv.lorvenor.homeui.OssImageUrl
import tv.lorvenor.main.bean.HomeAccompanimentInfo
import tv.lorvenor.widget.text.emptyText

@Keep
data class Singer (
    val singerId: Long,
    val name: String,
    val avatarUrl: String?,
    val type: Int,
    val area: Int,
    val language: Int,
    val yob: String?,
    val origin: Int,
    val award: Int,

    // 首字母
    val letterOfFirstChar: String = ""
) {
    /**
     * This is a source-only marker that, unlike Type, lists no allowed constants.
     */
    @kotlin.annotation.Retention(AnnotationRetention.SOURCE)
    annotation class Language

    /**
     * Lint limits values annotated with Type to the four type constants from -1 to 2.
     */
    @kotlin.annotation.Retention(AnnotationRetention.SOURCE)
    @IntDef(
        TYPE_SELECT_ALL,
        TYPE_MALE,
        TYPE_FEMALE,
        TYPE_TEAM
    )
    annotation class Type

    /**
     * Recomputed on each read: a null avatarUrl gives empty text, and otherwise the URL is passed
     * through compressUrl with 50.
     */
    val avatarThumbnail: String
        get() {
            return if (avatarUrl != null) {
                OssImageUrl.compressUrl(avatarUrl, 50)
            } else {
                String.emptyText()
            }
        }

    /**
     * Null avatarUrl and yob become empty text, so HomeAccompanimentInfo.Singer always receives
     * non-null strings.
     */
    fun toHomeSinger(): HomeAccompanimentInfo.Singer {
        return HomeAccompanimentInfo.Singer(
            singerId,
            name,
            avatarUrl ?: String.emptyText(),
            type,
            area,
            language,
            yob ?: String.emptyText(),
            origin,
            award
        )
    }

    /**
     * The codes are not contiguous, with Indonesian at 17. LANGUAGE_SELECT_ALL and
     * LANGUAGE_UNKNOWN are both 0, so a language of 0 matches either one.
     */
    companion object {
        // All type
        const val TYPE_SELECT_ALL = -1
        // male type
        const val TYPE_MALE = 0
        // female type
        const val TYPE_FEMALE = 1
        // team type
        const val TYPE_TEAM = 2

        // select all language
        const val LANGUAGE_SELECT_ALL = 0
        // English
        const val LANGUAGE_ENGLISH = 1
        // Chinese
        const val LANGUAGE_CHINESE = 2
        // Japanese
        const val LANGUAGE_JAPANESE = 3
        // Korean
        const val LANGUAGE_KOREAN = 4
        // Indonesian
        const val LANGUAGE_INDONESIAN = 17
        // Unknown
        const val LANGUAGE_UNKNOWN = 0
    }
}
