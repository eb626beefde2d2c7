/*
 * Flattens a gift event into a chat entry in its constructor, copying the gift id, count, combo
 * hits, and props name and URL. It also copies the sender's id, nickname and avatar URL and the
 * receiver's id and nickname. toString prints the copied values.
 */
package tv.lorvenor.roomchat.bean;

import android.support.annotation.Keep;

import tv.lorvenor.roomchat.api.roomchatevent.GiftEvent;

@Keep
public class ChatGiftInfo extends BaseChatInfo {
    public static final String IMAGE_TAG = "gift";
    public long senderuid;
    public String sendernickname;
    public String senderAvatarUrl;
    public long recveruid;
    public String recvernickname;
    public String propsUrl;
    public String propsName;
    public int giftId;// 礼物id
    public int count;//礼物数量
    public int comboHits;//连续连刷次数

    public ChatGiftInfo(GiftEvent giftEvent) {
        count = giftEvent.getCount();
        giftId = giftEvent.getGiftId();
        // The sender and receiver info objects are read without a null check, so the event must
        // carry both.
        senderuid = giftEvent.getSenderUserInfo().getUid();
        sendernickname = giftEvent.getSenderUserInfo().getNickName();
        senderAvatarUrl = giftEvent.getSenderUserInfo().getAvatarUrl();
        recveruid = giftEvent.getReceiverUserInfo().getUid();
        recvernickname = giftEvent.getReceiverUserInfo().getNickName();
        comboHits = giftEvent.getComboHits();
        propsUrl = giftEvent.getPropsUrl();
        propsName = giftEvent.getPropsName();

    }

    @Override
    public String toString() {
        // Prints all copied fields except giftId and senderAvatarUrl.
        return "ChatGiftInfo{" +
               ", count=" + count +
               ", senderuid=" + senderuid +
               ", sendernickname='" + sendernickname + '\'' +
               ", recveruid=" + recveruid +
               ", recvernickname='" + recvernickname + '\'' +
               ", comboHits=" + comboHits +
               ", propsUrl='" + propsUrl + '\'' +
               ", propsName='" + propsName + '\'' +
               '}';
    }
}
