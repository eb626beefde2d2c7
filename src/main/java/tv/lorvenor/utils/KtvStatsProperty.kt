package tv.lorvenor.utils

import com.yy.hiidostatis.defs.obj.Property
import tv.lorvenor.ktv.KtvRoomHolder

object KtvStatsProperty {

    fun buildProperty(): Property {

        val properties = Property()
        val ktvRoomId = KtvRoomHolder.getRoom()?.roomUid ?: 0L
        // Any room type other than 1, zero included, is sent as 2; with no room, key1 is 0 and
        // key2 is 1.
        var roomType = KtvRoomHolder.getRoom()?.roomType ?: 1

        if (roomType != 1) {
            roomType = 2
        }

        properties.putString("key1", ktvRoomId.toString())
        properties.putString("key2", roomType.toString())

        return properties
    }

}
