/*
 * Base for chat entries, which show the span when one is set and the plain string otherwise.
 */
package tv.lorvenor.roomchat.bean;

import android.support.annotation.Keep;
import android.text.SpannableString;

@Keep
public abstract class BaseChatInfo implements IChatInfo{
    public SpannableString contentSpan;
    public String contentStr;

    @Override
    public CharSequence getShowContent() {
        if (contentSpan == null) {
            return contentStr;
        } else {
            return contentSpan;
        }
    }

}
