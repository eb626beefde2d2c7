/*
 * Common contract for search suggestion entries; each implementation fixes its own type number and
 * typeStr label.
 */
package tv.lorvenor.homeui.search.ui.items

import android.support.annotation.Keep
import android.text.SpannableString

@Keep
interface LenovoWord {
    // 用于展示的词条
    val title: SpannableString
    // 图标资源
    val resource: Int
    // 用于关键词查询
    val value: String
    // ID
    val ID: Long
    // 类型
    val type: Int
    val typeStr: String
}
