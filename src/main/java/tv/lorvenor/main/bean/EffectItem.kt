/*
 * Holds one effect preset: reverb, EQ and limiter float arrays, a compressor int array, an enable
 * flag for each of these, and name, icon and key strings. Gson maps the fields from the JSON keys
 * in @SerializedName. The class travels between Android components as a Parcel, and the field
 * order must match on both sides.
 */
package tv.lorvenor.main.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class EffectItem(
    @SerializedName("Reverb")
    var reverb: FloatArray? = null,
    @SerializedName("limiterEnable")
    var limiterEnable: Boolean = false,
    @SerializedName("reverbEnable")
    var reverbEnable: Boolean = false,
    @SerializedName("name")
    var name: String = "",
    @SerializedName("icon")
    var icon: String = "",
    @SerializedName("Compressor")
    var compressor: IntArray? = null,
    @SerializedName("EQ")
    var eq: FloatArray? = null,
    @SerializedName("compressEnable")
    var compressEnable: Boolean = false,
    @SerializedName("key")
    var key: String = "",
    @SerializedName("Limiter")
    var limiter: FloatArray? = null,
    @SerializedName("eqEnable")
    var eqEnable: Boolean = false
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering either side shifts
     * every later read onto the wrong bytes.
     */
    constructor(parcel: Parcel) : this(
        parcel.createFloatArray(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString(),
        parcel.createIntArray(),
        parcel.createFloatArray(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.createFloatArray(),
        parcel.readByte() != 0.toByte()
    ) {
    }

    /**
     * Booleans are written as single bytes, 1 or 0. A null array is written by Parcel as length
     * -1, and createFloatArray or createIntArray reads that back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloatArray(reverb)
        parcel.writeByte(if (limiterEnable == true) 1 else 0)
        parcel.writeByte(if (reverbEnable == true) 1 else 0)
        parcel.writeString(name)
        parcel.writeString(icon)
        parcel.writeIntArray(compressor)
        parcel.writeFloatArray(eq)
        parcel.writeByte(if (compressEnable == true) 1 else 0)
        parcel.writeString(key)
        parcel.writeFloatArray(limiter)
        parcel.writeByte(if (eqEnable == true) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Falls back to Any's identity check, so two items with identical fields are equal only when
     * they are the same instance.
     */
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    companion object CREATOR : Parcelable.Creator<EffectItem> {
        override fun createFromParcel(parcel: Parcel): EffectItem {
            return EffectItem(parcel)
        }

        override fun newArray(size: Int): Array<EffectItem?> {
            return arrayOfNulls(size)
        }
    }
}
