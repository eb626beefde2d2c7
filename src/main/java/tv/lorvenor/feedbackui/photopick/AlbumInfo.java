/*
 * Holds one album entry (folder name, image count, a sample image's id and path, an optional
 * thumbnail path and the bucket id) and lets it pass between components as a Parcelable. The
 * fields are public and are filled directly by callers.
 */
package tv.lorvenor.feedbackui.photopick;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相册信息
 */
public class AlbumInfo implements Parcelable{
    /**
     * 文件夹名称
     */
    public String folder;
    /**
     * 文件夹中文件数
     */
    public int count;
    /**
     * 代表该文件夹的一个图片文件的id
     */
    public int imageId;
    /**
     * 在本地的路径
     */
    public String image;
    /**
     * 如果有缩略图相关文件的话，保存缩略图在本地上的路径
     */
    public String thumb;
    /**
     * 该文件夹的ID
     */
    public String bucketId;

    public AlbumInfo() {
    }

    public static final Creator<AlbumInfo> CREATOR = new Creator<AlbumInfo>() {

        @Override
        public AlbumInfo createFromParcel(Parcel source) {
            return new AlbumInfo(source);
        }

        @Override
        public AlbumInfo[] newArray(int size) {
            return new AlbumInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the six fields in a fixed order, and the Parcel constructor reads them back in
     * exactly this order. Adding or reordering a field means changing both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(folder);
        dest.writeInt(count);
        dest.writeInt(imageId);
        dest.writeString(image);
        dest.writeString(thumb);
        dest.writeString(bucketId);
    }

    private AlbumInfo(Parcel source) {
        folder = source.readString();
        count = source.readInt();
        imageId = source.readInt();
        image = source.readString();
        thumb = source.readString();
        bucketId = source.readString();
    }
}
