/*
 * Describes one picked image (selection flag, thumbnail path, image path) and passes it between
 * components as a Parcelable. The copy constructor duplicates all three fields.
 */
package tv.lorvenor.feedbackui.photopick;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片信息
 */
public class PhotoInfo implements Parcelable {
    /**
     * 是否被选中
     */
    public boolean selected;
    /**
     * 缩略图
     */
    public String thumb;
    /**
     * 图片路径
     */
    public String image;


    public PhotoInfo() {

    }

    public PhotoInfo(PhotoInfo photoInfo) {
        this.thumb = photoInfo.thumb;
        this.selected = photoInfo.selected;
        this.image = photoInfo.image;
    }

    public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {

        @Override
        public PhotoInfo createFromParcel(Parcel source) {
            return new PhotoInfo(source);
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The boolean is written as 1 or 0, and the private constructor maps 1 back to true. The read
     * order thumb, selected, image must match this write order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thumb);
        dest.writeInt(selected ? 1 : 0);
        dest.writeString(image);
    }

    private PhotoInfo(Parcel source) {
        thumb = source.readString();
        selected = source.readInt() == 1;
        image = source.readString();
    }
}
