/*
 * Suggestion entry that searches the keyword exactly as typed, with type 0, id 0, the search icon
 * and value equal to keyword.
 */
package tv.lorvenor.homeui.search.ui.items

import android.graphics.Color
import android.support.annotation.Keep
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import tv.athena.util.AppContext
import tv.lorvenor.homeui.R

@Keep
data class LenovoAny(val keyword: String) : LenovoWord {

    override
    val title: SpannableString
        get() {
            // Inserts keyword into a reminder string resource through the global app context; then
            // the whole formatted text, not only the keyword, gets the highlight color.
            val reminderText = AppContext.getContext().getString(R.string.search_associate_notice_remind, keyword)
            val spannableString = SpannableString(reminderText)
            spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FF4A00")), 0, spannableString.length, 0)
            return spannableString
        }

    override
    val resource: Int
        get() = R.drawable.search_menu_search

    override
    val value: String
        get() = keyword
    override
    val ID: Long
        get() = 0
    override
    val type: Int
        get() = 0
    override
    val typeStr: String
        get() = "Any"

}
