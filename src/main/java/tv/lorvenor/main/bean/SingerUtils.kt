/*
 * Joins the singers' avatar URLs with "$". For example, "a" and "b" give "a$b". No singers gives
 * emptyText().
 */
package tv.lorvenor.main.bean

import tv.lorvenor.widget.text.emptyText

fun HomeAccompanimentInfo.joinSingerAvatars(): String {
    return if (singers.size == 0) {
        String.emptyText()
    } else {
        singers.joinToString(separator = "$") {
            it.avatarUrl
        }
    }
}
