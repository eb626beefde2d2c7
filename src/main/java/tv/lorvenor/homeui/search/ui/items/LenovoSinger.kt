/*
 * Suggestion entry for a singer, with type 2, the artist icon and its own id; the title colors the
 * first case-insensitive match of keyword in name.
 */
package tv.lorvenor.homeui.search.ui.items

import android.graphics.Color
import android.support.annotation.Keep
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import tv.lorvenor.homeui.R

@Keep
data class LenovoSinger(val name: String, val keyword: String,val id: Long) : LenovoWord {

    override
    val title: SpannableString
        get() {
            val spannableString = SpannableString(name)
            // For name "Abc Band" and keyword "BAND", begin is 4 and end is 8; if the keyword is
            // missing, begin is -1 and the title stays unstyled.
            val beginOfQuery = name.indexOf(keyword, ignoreCase = true)
            val endOfQuery = beginOfQuery + keyword.length
            if (beginOfQuery != -1) spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FF4A00")), beginOfQuery, endOfQuery, 0)
            return spannableString
        }

    override
    val resource: Int
        get() = R.drawable.search_menu_artist

    override
    val value: String
        get() = name
    override
    val ID: Long
        get() = id
    override
    val type: Int
        get() = 2
    override
    val typeStr: String
        get() = "Singer"

}
