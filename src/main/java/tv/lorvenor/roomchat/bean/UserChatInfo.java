/*
 * Chat entry holding user info and a Boolean button flag that may be null.
 */
package tv.lorvenor.roomchat.bean;

import tv.lorvenor.main.service.UserInfo;

public class UserChatInfo extends BaseChatInfo {
    /**
     * 用户信息
     */
    public UserInfo userInfo;

    public Boolean buttonEnable;
}
