/*
 * Holds one quick-reply entry, an id and the text to send, as a Parcelable so that lists of
 * entries fit in a fragment's argument Bundle.
 */
package tv.lorvenor.melody.ui.shortcut

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

@Keep
data class ShortCutData(val id: String, val msg: String) : Parcelable {
    /**
     * Reads back in the same order writeToParcel writes, id then msg; a different order would swap
     * the two strings.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(msg)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShortCutData> {
        override fun createFromParcel(parcel: Parcel): ShortCutData {
            return ShortCutData(parcel)
        }

        override fun newArray(size: Int): Array<ShortCutData?> {
            return arrayOfNulls(size)
        }
    }
}
