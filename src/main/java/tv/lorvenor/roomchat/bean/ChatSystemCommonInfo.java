/*
 * System chat entry with message text, empty by default, and an optional icon type.
 */
package tv.lorvenor.roomchat.bean;

import android.support.annotation.Keep;

@Keep
public class ChatSystemCommonInfo extends BaseChatInfo {
    public String systemMessage = "";

    public Integer resIconType;
}
