/*
 * Suggestion entry for an accompaniment, with type 1, the song icon and its own id; the title
 * highlights where keyword appears inside name.
 */
package tv.lorvenor.homeui.search.ui.items

import android.graphics.Color
import android.support.annotation.Keep
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import tv.lorvenor.homeui.R

@Keep
data class LenovoAccompaniment(val name: String, val keyword: String,val id: Long) : LenovoWord {

    override
    val title: SpannableString
        get() {
            val spannableString = SpannableString(name)
            // Matching ignores case and only the first hit is colored: name "Hello World" with
            // keyword "world" gives begin 6 and end 11; with no match, begin is -1 and nothing is
            // colored.
            val beginOfQuery = name.indexOf(keyword, ignoreCase = true)
            val endOfQuery = beginOfQuery + keyword.length
            if (beginOfQuery != -1) spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FF4A00")), beginOfQuery, endOfQuery, 0)
            return spannableString
        }

    override
    val resource: Int
        get() = R.drawable.search_menu_song

    override
    val value: String
        get() = name
    override
    val ID: Long
        get() = id
    override
    val type: Int
        get() = 1
    override
    val typeStr: String
        get() = "Accompaniment"
}
