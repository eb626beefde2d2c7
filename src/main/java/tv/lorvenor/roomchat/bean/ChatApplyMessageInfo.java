/*
 * Carries a chat entry with sid, topSid, uid, a millisecond time, text, nickname, avatar URL and a
 * room callback returned by getCallback; its button starts enabled.
 */
package tv.lorvenor.roomchat.bean;

import android.support.annotation.Keep;

import tv.lorvenor.roomchat.api.IRoomChatCallback;

@Keep
public class ChatApplyMessageInfo extends BaseChatInfo {
    public long sid;
    public long uid;
    public long millisecond;
    public String message;
    public String nickName;
    public String headerUrl;
    public long topSid;
    public IRoomChatCallback roomChatCallback;

    public boolean buttonEnable = true;

    public IRoomChatCallback getCallback() {
        return roomChatCallback;
    }
}
