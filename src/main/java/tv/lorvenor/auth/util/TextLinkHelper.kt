/*
 * Builds a notice line in a TextView that holds two tappable links. The plain parts are greyed
 * with ForegroundColorSpan, and the link parts get ClickableSpans that forward taps to the
 * caller's listeners. The view is also given a pixel text size, LinkMovementMethod so that the
 * spans receive touches, and a transparent highlight so that a tapped link shows no background.
 */
package tv.lorvenor.auth.util

import android.graphics.Color
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import kotlin.jvm.JvmStatic
import tv.athena.util.AppContext
import tv.athena.util.DimensUtils

object TextLinkHelper {

    /**
     * Fills [textView] with four string resources in grey; the second and fourth
     * are underlined links that forward clicks to the given listeners.
     */
    @JvmStatic
    fun setupLinkText(
        textView: TextView?,
        firstLinkClickListener: View.OnClickListener,
        secondLinkClickListener: View.OnClickListener,
        firstTextRes: Int,
        firstLinkRes: Int,
        secondTextRes: Int,
        secondLinkRes: Int
    ) {
        // A null view makes the whole call a no-op, and no string resources are looked up.
        if (textView != null) {
            val firstText = AppContext.sAppContext.getString(firstTextRes)
            val firstLink = AppContext.sAppContext.getString(firstLinkRes)
            val secondText = AppContext.sAppContext.getString(secondTextRes)
            val secondLink = AppContext.sAppContext.getString(secondLinkRes)
            // 13dp is converted to pixels and set with COMPLEX_UNIT_PX, so the size does not
            // follow the user's font scale setting.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensUtils.dipToPx(13F).toFloat())
            // Without this movement method the ClickableSpans would still be drawn but onClick
            // would never be called.
            textView.movementMethod = LinkMovementMethod.getInstance()
            textView.highlightColor = Color.TRANSPARENT
            // The pieces are appended in a fixed order: first text, first link, second text,
            // second link.
            textView.text =SpannableTextBuilder.create().append(
                firstText, ForegroundColorSpan(Color.parseColor("#a9a9a9"))
            ).append(
                firstLink, object : ClickableSpan() {
                    override fun onClick(v: View?) {
                        firstLinkClickListener.onClick(v)
                    }

                    // super applies the default link colour and underline; the lines after it
                    // replace that colour with the same grey as the plain text and keep the
                    // underline.
                    override fun updateDrawState(ds: TextPaint?) {
                        super.updateDrawState(ds)
                        ds?.color = Color.parseColor("#a9a9a9")
                        ds?.isUnderlineText = true
                    }
                }
            ).append(
                secondText, ForegroundColorSpan(Color.parseColor("#a9a9a9"))
            ).append(
                secondLink, object : ClickableSpan() {
                    override fun onClick(v: View?) {
                        secondLinkClickListener.onClick(v)
                    }

                    override fun updateDrawState(ds: TextPaint?) {
                        super.updateDrawState(ds)
                        ds?.color = Color.parseColor("#a9a9a9")
                        ds?.isUnderlineText = true
                    }
                }
            ).build()
        }
    }
}
