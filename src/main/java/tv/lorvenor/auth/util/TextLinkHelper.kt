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
        res2ClickListener: View.OnClickListener,
        res4ClickListener: View.OnClickListener,
        textRes1: Int,
        linkRes1: Int,
        textRes3: Int,
        linkRes3: Int
    ) {
        // A null textView leaves the call with no effect; the strings are only loaded when there
        // is a view to fill.
        if (textView != null) {
            val str1 = AppContext.sAppContext.getString(textRes1)
            val str2 = AppContext.sAppContext.getString(linkRes1)
            val str3 = AppContext.sAppContext.getString(textRes3)
            val str4 = AppContext.sAppContext.getString(linkRes3)
            // The size is 13 dip converted to pixels and applied as a pixel value.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensUtils.dipToPx(13F).toFloat())
            // Without LinkMovementMethod the ClickableSpans never receive taps.
            textView.movementMethod = LinkMovementMethod.getInstance()
            // A transparent highlight hides the background that would otherwise flash behind a
            // pressed link.
            textView.highlightColor = Color.TRANSPARENT
            textView.text =SpannableTextBuilder.create().append(
                str1, ForegroundColorSpan(Color.parseColor("#a9a9a9"))
            ).append(
                str2, object : ClickableSpan() {
                    override fun onClick(v: View?) {
                        res2ClickListener.onClick(v)
                    }

                    // Overriding the draw state keeps the link the same grey as the plain text
                    // instead of the theme link colour. The underline is what marks it as
                    // tappable.
                    override fun updateDrawState(ds: TextPaint?) {
                        super.updateDrawState(ds)
                        ds?.color = Color.parseColor("#a9a9a9")
                        ds?.isUnderlineText = true
                    }
                }
            ).append(
                str3, ForegroundColorSpan(Color.parseColor("#a9a9a9"))
            ).append(
                str4, object : ClickableSpan() {
                    override fun onClick(v: View?) {
                        res4ClickListener.onClick(v)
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
