package tv.lorvenor.utils

import com.yy.hiidostatis.defs.obj.Property
import tv.lorvenor.ktv.KtvRoomHolder

object KtvStatsProperty {

    fun buildProperty(): Property {

        val properties = Property()
        val ktvRoomId = KtvRoomHolder.getRoom()?.roomUid ?: 0L
        // Any seat count other than 1, zero included, is sent as 2; with no room, key1 is 0 and
        // key2 is 1.
        var roomIsSingle = KtvRoomHolder.getRoom()?.roomType ?: 1

        if (roomIsSingle != 1) {
            roomIsSingle = 2
        }

        properties.putString("key1", ktvRoomId.toString())
        properties.putString("key2", roomIsSingle.toString())

        return properties
    }

}
