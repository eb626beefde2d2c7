/*
 * Parcelable room summary: rid goes through the primary constructor, while the other mutable
 * fields are written and read back in one fixed order.
 */
package tv.lorvenor.homeui.ktvlist.data

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import android.text.SpannableString
import tv.lorvenor.main.bean.MvInfo
import tv.lorvenor.main.service.UserInfo

@Keep
data class BaseRoomInfo(val rid: Long) : Parcelable {
    var name: String = ""//房间名字
    var sid: Long = 9L//sid
    var type: Int = 0
    var currentSingMv: MvInfo? = null    //当前房间歌曲资源
    var roomOwnerUserInfo: UserInfo? = null // 用户信息
    var numOfUsers: Int = 0


    /**
     * Must read in the exact order writeToParcel writes; reordering one side shifts every later
     * field, so type and sid would be misread.
     */
    constructor(parcel: Parcel) : this(parcel.readLong()) {
        name = parcel.readString()
        type = parcel.readInt()
        sid = parcel.readLong()
        currentSingMv = parcel.readParcelable(MvInfo::class.java.classLoader)
        roomOwnerUserInfo = parcel.readParcelable(UserInfo::class.java.classLoader)
        numOfUsers = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(rid)
        parcel.writeString(name)
        parcel.writeInt(type)
        parcel.writeLong(sid)
        parcel.writeParcelable(currentSingMv, flags)
        parcel.writeParcelable(roomOwnerUserInfo, flags)
        parcel.writeInt(numOfUsers)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BaseRoomInfo> {
        override fun createFromParcel(parcel: Parcel): BaseRoomInfo {
            return BaseRoomInfo(parcel)
        }

        override fun newArray(size: Int): Array<BaseRoomInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Never parcelled, so an instance rebuilt from a Parcel has null here.
     */
    var singSpan: SpannableString? = null
}
