/*
 * Holds the parsed song type list response and maps each numeric song type to its icon drawables
 * and a localized description. Data carries the list of MrSongType entries plus a separate overall
 * player count. Each MrSongType picks its icons with a `when` over `type`, and getDesc hands the
 * same number to getTabName. @Keep stops code shrinking from removing or renaming these classes.
 */
package tv.lorvenor.homeui.melody.bean

import android.support.annotation.DrawableRes
import android.support.annotation.Keep
import tv.lorvenor.homeui.R

/**
 * MelodyListResult
 * @describe MRSongTypes描述相关返回值
 */

@Keep
data class MelodyListResult(val code: Int, val message: String, val data: Data) {
    /**
     * Payload of the response, with a player count that is separate from each type's own
     * playerCount.
     */
    @Keep
    data class Data(val mrSongTypes: List<MrSongType>, val playerCount: Int)

    @Keep
    data class MrSongType(val type: Int, var playerCount: Int) {
        /**
         * Declared in the body rather than the constructor, so it starts false and is left out of
         * the data class's equals, hashCode, copy and toString.
         */
        var fastMatch: Boolean = false
        /**
         * Types 1 to 7 each get their own icon, and any other value falls back to the type 1 icon,
         * including 0; for example, type 9 gives melody_new_zone_icon.
         */
        @DrawableRes
        fun getDrawableResWithType() = when (type) {
            1 -> {
                R.drawable.melody_new_zone_icon
            }
            2 -> {
                R.drawable.melody_indonesia_icon
            }
            3 -> {
                R.drawable.melody_love_song_icon
            }
            4 -> {
                R.drawable.melody_dangdut_icon
            }
            5 -> {
                R.drawable.melody_00_after_icon
            }
            6 -> {
                R.drawable.melody_international_icon
            }
            7 -> {
                R.drawable.melody_kpop_icon
            }
            else -> {
                R.drawable.melody_new_zone_icon
            }
        }

        /**
         * Unlike the method above, this one also maps type 0 to its own icon; values outside 0 to
         * 7 fall back to the type 1 home-hot icon.
         */
        @DrawableRes
        fun getDrawableResWithTypeForHomeHot() = when (type) {
            0 -> {
                R.drawable.melody_fast_matching_icon_home_hot //快速开始
            }
            1 -> {
                R.drawable.melody_new_zone_icon_home_hot
            }
            2 -> {
                R.drawable.melody_indonesia_icon_home_hot
            }
            3 -> {
                R.drawable.melody_love_song_icon_home_hot
            }
            4 -> {
                R.drawable.melody_dangdut_icon_home_hot
            }
            5 -> {
                R.drawable.melody_00_after_icon_home_hot
            }
            6 -> {
                R.drawable.melody_international_icon_home_hot
            }
            7 -> {
                R.drawable.melody_kpop_icon_home_hot
            }
            else -> {
                R.drawable.melody_new_zone_icon_home_hot
            }
        }

        /**
         * MR歌曲描述
         */
        fun getDesc() = getTabName(type)
    }
}
