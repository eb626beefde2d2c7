/*
 * Replaces each emotion code in the text with an image before the text reaches the base TextView.
 * setText finds codes with the registry's pattern, looks each match up in the registry's code
 * table, and lays a square drawable over the matched characters.
 */
package tv.athena.widget.emotion

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.AttributeSet
import tv.athena.widget.emotion.yyemotion.EmotionRegistry

/**
 * TextView that shows the emotion codes of its text ("/{wx", ...) as their images.
 */
open class EmotionTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyle) {

    override fun setText(text: CharSequence?, type: BufferType?) {
        // Null or empty text goes straight through, with no span builder.
        if (text.isNullOrEmpty()) {
            super.setText(text, type)
            return
        }
        val spannable = SpannableStringBuilder(text)
        // For example, a text size of 40px and a scale of 1.5 give 60px squares; toInt drops any
        // fraction.
        val size = (textSize * EmotionRegistry.scale).toInt()
        val matcher = EmotionRegistry.emoticonPattern.matcher(text)
        while (matcher.find()) {
            // A match the registry does not know stays as plain text.
            val emotion = EmotionRegistry.itemsByCode[matcher.group()] ?: continue
            val drawable = context.resources.getDrawable(emotion.resId, context.theme) ?: continue
            drawable.setBounds(0, 0, size, size)
            spannable.setSpan(ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // The buffer type is always SPANNABLE here, whatever type was requested.
        super.setText(spannable, BufferType.SPANNABLE)
    }
}
