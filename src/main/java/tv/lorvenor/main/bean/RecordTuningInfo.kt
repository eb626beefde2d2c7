/*
 * Stores per-record tuning settings both as a Room table row and as a Parcelable. Room persists
 * every field except effectItem, which is marked ignored, so only effectKey reaches the database.
 * The Parcel constructor reads the ten values in the exact order writeToParcel writes them, and
 * the CREATOR companion routes unparcelling through that constructor.
 */
package tv.lorvenor.main.bean

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey
import android.os.Parcel
import android.os.Parcelable

@Entity
data class RecordTuningInfo(
        @ColumnInfo @PrimaryKey var id: Int = 0,
        // record id
        @ColumnInfo var recordId: Int = 0,
        // relative volume of record
        @ColumnInfo var recordVolume: Int = 50,
        // relative volume of instrumental
        @ColumnInfo var instrumentalVolume: Int = 50,
        // changing pitch
        @ColumnInfo var pitch: Int = 0,
        // effect item or key
        @Ignore var effectItem: EffectItem? = null,
        @ColumnInfo var effectKey: String = effectItem?.key ?: "", // effectKey should sync with effectItem
        // denoise
        @ColumnInfo var denoise: Boolean = false,
        // tempo offset
        @ColumnInfo var tempo: Int = 0,
        // timbre offset
        @ColumnInfo var timbre: Int = 0
) : Parcelable {
    /**
     * effectKey only takes its default from effectItem when the primary constructor is called
     * without it; here both values are read separately, so a pair comes back exactly as it was
     * written, even if the two disagree.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readParcelable(EffectItem::class.java.classLoader),
            parcel.readString(),
            parcel.readByte() != 0.toByte(),
            parcel.readInt(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(recordId)
        parcel.writeInt(recordVolume)
        parcel.writeInt(instrumentalVolume)
        parcel.writeInt(pitch)
        // The whole effectItem is written here, in addition to its key on the next line, so both
        // reach the receiver.
        parcel.writeParcelable(effectItem, flags)
        parcel.writeString(effectKey)
        // The boolean goes out as byte 1 or 0, and any nonzero byte reads back as true.
        parcel.writeByte(if (denoise) 1 else 0)
        parcel.writeInt(tempo)
        parcel.writeInt(timbre)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RecordTuningInfo> {
        override fun createFromParcel(parcel: Parcel): RecordTuningInfo {
            return RecordTuningInfo(parcel)
        }

        override fun newArray(size: Int): Array<RecordTuningInfo?> {
            return arrayOfNulls(size)
        }

        const val TIMBRE_MIN_OFFSET = -50
    }
}
