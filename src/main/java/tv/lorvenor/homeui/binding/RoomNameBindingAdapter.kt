/*
 * Shows a room's current song title after an inline icon, or the room name when the song title is
 * missing or empty.
 */
package tv.lorvenor.homeui.binding

import android.databinding.BindingAdapter
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.widget.TextView
import kotlin.jvm.JvmStatic
import tv.lorvenor.homeui.ktvlist.data.BaseRoomInfo
import tv.lorvenor.homeui.widget.VerticalImageSpan

object RoomNameBindingAdapter {
    @JvmStatic
    @BindingAdapter
    fun setSongNameWithIcon(textView: TextView, info: BaseRoomInfo, karaokeSingIcon: Drawable) {
        // the leading "0" is a placeholder that the icon span replaces
        if (info.currentSingMv?.songName?.length ?: 0 > 0) {
            var songName = SpannableString("0${info.currentSingMv?.songName}")
            // The span draws the drawable inside its bounds, so setting the intrinsic size keeps
            // the icon from drawing at zero size.
            karaokeSingIcon.setBounds(0, 0, karaokeSingIcon.intrinsicWidth, karaokeSingIcon.intrinsicHeight)   //设置边界
            songName.setSpan(VerticalImageSpan(karaokeSingIcon, VerticalImageSpan.alignCenter), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)   //开始替换
            textView.text = songName
        } else {
            textView.text = info.name
        }
    }
}
