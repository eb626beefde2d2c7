/*
 * Describes the highlighted area of a guide. It holds the shape, the pixel position and size, the
 * corner radius and the dim alpha. Two flags set whether the area is drawn and whether touches
 * inside it count as clicks.
 */
package tv.lorvenor.widget.guidview

import android.os.Parcel
import android.os.Parcelable

class HeightLightInfo() : Parcelable {
    /**
     * Matched against the companion's Rectangle, Circle and Oval values. Any other value draws no
     * shape.
     */
    var lightType: Int = Rectangle
    var showHeightLight: Boolean = true
    var handleTouch = true
    /**
     * Used as the alpha of a black dim colour, so 0 gives no dimming and 255 gives opaque black.
     */
    var alpha = 204 // 0-255 使用需注意区分边界
    var width: Float = 0f
    var height: Float = 0f
    var startX: Float = 0f
    var startY: Float = 0f
    var corner: Float = 0f

    /**
     * Reads seven values in this fixed order. showHeightLight and handleTouch are not read and
     * keep their default of true.
     */
    constructor(parcel: Parcel) : this() {
        width = parcel.readFloat()
        height = parcel.readFloat()
        startX = parcel.readFloat()
        startY = parcel.readFloat()
        corner = parcel.readFloat()
        lightType = parcel.readInt()
        alpha = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        TODO("not implemented")
    }

    override fun describeContents(): Int {
        TODO("not implemented")
    }



    companion object CREATOR : Parcelable.Creator<HeightLightInfo> {
        val Rectangle = 0
        var Circle = 1
        var Oval = 2

        override fun createFromParcel(parcel: Parcel): HeightLightInfo {
            return HeightLightInfo(parcel)
        }

        override fun newArray(size: Int): Array<HeightLightInfo?> {
            return arrayOfNulls(size)
        }
    }
}
