/*
 * Carries a sample-rate range record (max, min, first filter index, rate) between Android
 * components as a Parcelable data class. It is rebuilt through CREATOR from a parcel that
 * writeToParcel filled.
 */
package tv.lorvenor.main.audio

import android.os.Parcel
import android.os.Parcelable

data class SampleRateRange(val maxValue: Int, val minValue: Int, val firstFilterIndex: Int, val rate: Long) : Parcelable {

    /**
     * Reads fields in the exact order writeToParcel writes them: max, min, index, then the Long
     * rate. Reordering either side silently swaps values between fields.
     */
    internal constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readLong())

    override fun toString(): String {
        return "最小值：$minValue, 最大值：$maxValue, 采样率：${rate}HZ, 第一个大于过滤值的Index：$firstFilterIndex)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(maxValue)
        dest.writeInt(minValue)
        dest.writeInt(firstFilterIndex)
        dest.writeLong(rate)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SampleRateRange> = object : Parcelable.Creator<SampleRateRange> {
            override fun createFromParcel(source: Parcel): SampleRateRange {
                return SampleRateRange(source)
            }

            override fun newArray(size: Int): Array<SampleRateRange?> {
                return arrayOfNulls(size)
            }
        }
    }
}
