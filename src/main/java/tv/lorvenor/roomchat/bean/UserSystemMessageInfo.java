/*
 * System chat entry pairing a user's info with the message text.
 */
package tv.lorvenor.roomchat.bean;

import android.support.annotation.Keep;

import tv.lorvenor.main.service.UserInfo;

/**
 * 用户系统消息
 */
@Keep
public class UserSystemMessageInfo extends BaseChatInfo {
    public UserInfo userInfo;
    public String message; //消息内容
}
