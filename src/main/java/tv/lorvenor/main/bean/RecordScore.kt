/*
 * Holds four integer tallies and makes them Parcelable: writeToParcel writes perfect, great, nice
 * and good in that order, and CREATOR rebuilds an instance through the Parcel constructor, which
 * reads them back in that same order.
 */
package tv.lorvenor.main.bean

import android.os.Parcel
import android.os.Parcelable

data class RecordScore(val perfect:Int, val great:Int, val nice:Int, val good:Int): android.os.Parcelable {
    /**
     * Kotlin evaluates arguments left to right, so these four reads line up with the write order.
     */
    constructor(source: Parcel): this(source.readInt(), source.readInt(), source.readInt(), source.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(perfect)
        dest.writeInt(great)
        dest.writeInt(nice)
        dest.writeInt(good)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<RecordScore> = object : Parcelable.Creator<RecordScore> {
            override fun createFromParcel(source: Parcel): RecordScore {
                return RecordScore(source)
            }

            override fun newArray(size: Int): Array<RecordScore?> {
                return MutableList<RecordScore?>(size) {null}.toTypedArray()
            }
        }
    }
}
