/*
 * Plain chat message entry holding sid, topSid, uid, a millisecond time, text, nickname, avatar
 * URL and a target user name.
 */
package tv.lorvenor.roomchat.bean;

import android.support.annotation.Keep;

@Keep
public class ChatMessageInfo extends BaseChatInfo {


	public long sid;
	public long uid;
	public long millisecond;
	public String message; //消息内容
	public String nickName;
	public String headerUrl;
	public long topSid;
	public String toUserName;


}
