/*
 * Builds the welcome line shown when users enter a live room from the visitor name, the streamer
 * name and the visitor count.
 */
package tv.lorvenor.roomchat.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

/**
 * <p>用户进房间显示的消息类</p>
 */
@Keep
public class ChatEntranceWaterInfo extends BaseChatInfo {

    public long count;
    public String nikeName = "";   // 刚加入直播间的用户名

    public String channelTitle = "";

    public String streamerNickName = ""; //直播间主昵称

    public String getMessage() {
        // count <=0 显示空白
        if (!(TextUtils.isEmpty(nikeName) || TextUtils.isEmpty(streamerNickName) || count <= 0)) {
            if (count == 1){
                return nikeName + " has entered " + streamerNickName + "’s live room. Welcome！";
            } else {
                return nikeName + " and other " + (count - 1) + " visitors have entered " + streamerNickName + "'s live room. Welcome!";
            }
        } else {
            return null;
        }
    }
}
