/*
 * A fluent wrapper over SpannableStringBuilder: each append adds text and covers exactly that text
 * with every given span object.
 */
package tv.lorvenor.auth.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * SpannableString便捷标签处理
 */
public class SpannableTextBuilder {
    private SpannableStringBuilder builder;

    private SpannableTextBuilder() {
        this(new SpannableStringBuilder());
    }

    private SpannableTextBuilder(SpannableStringBuilder builder) {
        this.builder = builder;
    }

    public static SpannableTextBuilder create() {
        return new SpannableTextBuilder();
    }

    public SpannableTextBuilder append(CharSequence text, Object... e) {
        // Null or empty text adds nothing and also skips the spans.
        if (text == null || text.length() == 0) {
            return this;
        }
        builder.append(text);
        if (e == null || e.length == 0) {
            return this;
        }
        for (Object what : e) {
            // The range is the last text.length() characters; after "ab", appending "cd" spans 2
            // to 4. EXCLUSIVE_EXCLUSIVE keeps later appends outside the span.
            builder.setSpan(what, builder.length() - text.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public SpannableStringBuilder build() {
        // Returns the live builder, so later appends also change what was returned.
        return builder;
    }
}
