/*
 * A Parcelable record of an address's measured download speed, its refresh flag and its last
 * modification time. writeToParcel and the Parcel constructor must handle the four fields in the
 * same order, and CREATOR rebuilds instances through that constructor.
 */
package tv.lorvenor.basesdk.yyframework.http

import android.os.Parcel
import android.os.Parcelable
import java.net.InetAddress

data class AddressDownloadSpeed(var address: InetAddress,
                                var speedKb: Long = 0,
                                var needRefresh: Boolean = true,
                                var lastModifyTime: Long = System.currentTimeMillis()) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // InetAddress is written as a Serializable, and the constructor casts it back.
        parcel.writeSerializable(address)
        parcel.writeLong(speedKb)
        // Stored as 1 or 0; on reading, any nonzero byte counts as true.
        parcel.writeByte(if (needRefresh) 1.toByte() else 0.toByte())
        parcel.writeLong(lastModifyTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "AddressDownloadSpeedBean(address=$address, speedKb=$speedKb, needRefresh=$needRefresh, lastModifyTime=$lastModifyTime)"
    }


    companion object {

        @JvmField
        val CREATOR = ParcelCreator()

        class ParcelCreator : Parcelable.Creator<AddressDownloadSpeed> {
            override fun createFromParcel(parcel: Parcel): AddressDownloadSpeed = createAddressSpeed(parcel)

            override fun newArray(size: Int): Array<AddressDownloadSpeed?> = newBeanArray(size)

            fun createAddressSpeed(parcel: Parcel): AddressDownloadSpeed = AddressDownloadSpeed(parcel)

            fun newBeanArray(size: Int): Array<AddressDownloadSpeed?> = arrayOfNulls(size)
        }

    }

    /**
     * Reads in exactly the order writeToParcel writes: address, speed, flag, time.
     */
    constructor(parcel: Parcel) : this(
    parcel.readSerializable() as InetAddress,
    parcel.readLong(),
    parcel.readByte() != 0.toByte(),
    parcel.readLong()) {
    }

}
