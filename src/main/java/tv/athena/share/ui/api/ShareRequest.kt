/*
 * Carries everything one share needs and makes it Parcelable, so it can be written to a Parcel and
 * rebuilt from one. That covers texts, the image as a path, url, Bitmap or base64, the file path,
 * tags, type and target platform. CREATOR, the companion object, rebuilds a request through the
 * Parcel constructor, which must read fields in the same order that writeToParcel writes them.
 * context, plateform and viewToShare are not written, so a request rebuilt from a Parcel has them
 * null.
 */
package tv.athena.share.ui.api

import android.content.Context
import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import android.view.View
import tv.athena.share.api.ShareProduct

@Keep
class ShareRequest() : Parcelable {
    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<ShareRequest> {
        //default icon
        private var DEFAULT_ICON = 0

        override fun createFromParcel(parcel: Parcel): ShareRequest {
            return ShareRequest(parcel)
        }

        override fun newArray(size: Int): Array<ShareRequest?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * A Parcel is read back by position, so any added field must go into both this constructor and
     * writeToParcel at the same place, or every later read is shifted.
     */
    constructor(parcel: Parcel) : this() {
        notificationIcon = parcel.readInt()
        notificationTitle = parcel.readString()
        title = parcel.readString()
        titleUrl = parcel.readString()
        text = parcel.readString()
        imagePath = parcel.readString()
        imageUrl = parcel.readString()
        // The Bitmap class loader lets the nested parcelable be instantiated; a null imageData
        // written by writeParcelable reads back as null.
        imageData = parcel.readParcelable(Bitmap::class.java.classLoader)
        url = parcel.readString()
        filePath = parcel.readString()
        // showText travels as a byte, 1 for true and 0 for false; any nonzero byte reads as true.
        showText = parcel.readByte() != 0.toByte()
        timestamp = parcel.readLong()
        musicUrl = parcel.readString()
        shareType = parcel.readInt()
        // Pairs with writeStringArray, and yields null when a null shareTags was written.
        shareTags = parcel.createStringArray()
        imageBase64String = parcel.readString()
    }

    //notification 的图标
    var notificationIcon = DEFAULT_ICON
    //notification 的提示内容
    var notificationTitle = ""

    //分享标题
    var title = ""
    //分享的标题的url
    var titleUrl = ""

    //context
    var context: Context? = null

    //分享的内容
    var text = ""
    //分享的图片路径
    var imagePath = ""
    //分享的图片公网路径
    var imageUrl = ""

    //分享的图片的二级制数据
    var imageData: Bitmap? = null

    //分享内容的路径
    var url = ""
    //文件路径
    var filePath = ""

    var showText = true

    //分享类型
    var shareType: Int = Integer.MIN_VALUE
    //分享标签
    var shareTags: Array<String>? = null
    //图片的 base64 数据
    var imageBase64String: String? = null

    //分享平台
    var plateform: ShareProduct? = null

    /**
     * 时间戳
     */
    var timestamp = 0L

    /**
     * Not parceled, so it exists only on the object it was set on.
     */
    var viewToShare: View? = null

    var musicUrl = ""

    /**
     * Debug string of the main fields; shareType, shareTags, imageBase64String, timestamp,
     * musicUrl and viewToShare are left out.
     */
    override fun toString(): String {
        return "ShareRequest{" +
                ", notificationIcon=" + notificationIcon +
                ", notificationTitle='" + notificationTitle + '\''.toString() +
                ", title='" + title + '\''.toString() +
                ", titleUrl='" + titleUrl + '\''.toString() +
                ", context=" + context +
                ", text='" + text + '\''.toString() +
                ", imagePath='" + imagePath + '\''.toString() +
                ", imageUrl='" + imageUrl + '\''.toString() +
                ", imageData=" + imageData +
                ", url='" + url + '\''.toString() +
                ", filePath='" + filePath + '\''.toString() +
                ", showText=" + showText +
                ", plateform='" + plateform + '\''.toString() +
                '}'.toString()
    }

    /**
     * Field order here is the contract for the Parcel constructor; imageData is nested using the
     * caller's flags.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(notificationIcon)
        parcel.writeString(notificationTitle)
        parcel.writeString(title)
        parcel.writeString(titleUrl)
        parcel.writeString(text)
        parcel.writeString(imagePath)
        parcel.writeString(imageUrl)
        parcel.writeParcelable(imageData, flags)
        parcel.writeString(url)
        parcel.writeString(filePath)
        parcel.writeByte(if (showText) 1 else 0)
        parcel.writeLong(timestamp)
        parcel.writeString(musicUrl)
        parcel.writeInt(shareType)
        parcel.writeStringArray(shareTags)
        parcel.writeString(imageBase64String)
    }

    /**
     * Returns 0, so no special contents such as file descriptors are declared.
     */
    override fun describeContents(): Int {
        return 0
    }
}
