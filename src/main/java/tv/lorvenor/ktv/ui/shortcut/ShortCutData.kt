/*
 * Parcelable quick-reply entry made of an id, the text shown and sent, and an audience code.
 * writeToParcel and the Parcel constructor must handle the three fields in the same order: id,
 * msg, userType.
 */
package tv.lorvenor.ktv.ui.shortcut

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

@Keep
data class ShortCutData(val id: String,
                        val msg: String,
                        /**
                         * 0，所有用户；1，非房主；2，房主；
                         */
                        var userType: Int = 0) : Parcelable {

    /**
     * Reads in the same order that writeToParcel writes; reordering either side would swap id and
     * msg.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(msg)
        parcel.writeInt(userType)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android can rebuild entries from a Parcel, for example from the dialog's
     * arguments list.
     */
    companion object CREATOR : Parcelable.Creator<ShortCutData> {
        override fun createFromParcel(parcel: Parcel): ShortCutData {
            return ShortCutData(parcel)
        }

        override fun newArray(size: Int): Array<ShortCutData?> {
            return arrayOfNulls(size)
        }
    }

}
