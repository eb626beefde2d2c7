/*
 * Parcelable user record with eight fields that is passed through an Android Parcel: writeToParcel
 * writes the fields, and CREATOR rebuilds the record through the Parcel constructor. Only uid,
 * nick name and the two avatar URLs have getters; gender, signature, country and level are set and
 * parcelled but never exposed.
 */
package tv.lorvenor.main.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * 用户信息
 */
@Keep
public class UserInfo implements Parcelable {
    private long uid;
    private String nickName;
    private String avatarUrl;
    private String hdAvatarUrl;
    private int gender;
    private String signature;
    private String country;
    private int level;

    public UserInfo(long uid, String nickName, String avatarUrl, String hdAvatarUrl, int gender, String signature, String country, int level) {
        this.uid = uid;
        this.nickName = nickName;
        this.avatarUrl = avatarUrl;
        this.hdAvatarUrl = hdAvatarUrl;
        this.gender = gender;
        this.signature = signature;
        this.country = country;
        this.level = level;
    }

    /**
     * Reads in exactly the order writeToParcel writes: a long, three strings, an int, two strings,
     * then an int. A change to one side must be made to the other, or fields shift and their types
     * no longer match.
     */
    protected UserInfo(Parcel in) {
        this(in.readLong(), in.readString(), in.readString(), in.readString(), in.readInt(), in.readString(), in.readString(), in.readInt());
    }

    public long getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getHdAvatarUrl() {
        return hdAvatarUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeString(nickName);
        dest.writeString(avatarUrl);
        dest.writeString(hdAvatarUrl);
        dest.writeInt(gender);
        dest.writeString(signature);
        dest.writeString(country);
        dest.writeInt(level);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public String toString() {
        // Prints only the uid, nick name and avatar URL.
        return "UserInfo(uid=" + uid + ", nickName=" + nickName + ", avatarUrl=" + avatarUrl + ")";
    }
}
