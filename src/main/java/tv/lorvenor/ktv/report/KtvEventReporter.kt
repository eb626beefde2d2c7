/*
 * Sends named events through HiidoReporter, each tagged with the current room: key1 is the room's
 * roomUid as text, and key2 is "1" when roomType is 1, otherwise "2". Each method reads
 * KtvRoomHolder.getRoom() at call time; with no room, key1 becomes the text "null" and key2 "2".
 */
package tv.lorvenor.ktv.report

import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.ktv.KtvRoomHolder

/**
 * 活动需求 上报
 *
 */

object KtvEventReporter {

    /**
     * 关注按钮事件
     *
     * @param followedUid 被关注的人uid
     * @param followOrNot 是否关注
     * @param source 来源
     */
    fun reportFollowStatus(followedUid : Long, followOrNot: String, source: String) {
        val key1 = KtvRoomHolder.getRoom()?.roomUid.toString()
        val key2 = if (KtvRoomHolder.getRoom()?.roomType == 1) "1" else "2"
        val key3 = followedUid.toString()
        // "1" only when the room reports the followed uid as on a seat; no room gives "0".
        val key5 = if (KtvRoomHolder.getRoom()?.isOnSeat(followedUid) == true) "1" else "0"
        val ownerInfo = KtvRoomHolder.getRoom()?.ownerInfo
        // "1" only when the room owner is the followed user.
        val key6 = if (ownerInfo != null && ownerInfo.uid == followedUid) "1" else "0"
        // key4 and key7 pass the caller's follow flag and source through unchanged.
        HiidoReporter.reportEvent("7015", "0071", mapOf("key1" to key1, "key2" to key2,
                "key3" to key3, "key4" to followOrNot, "key5" to key5, "key6" to key6, "key7" to source))
    }

    /**
     * reportEvent0118 and reportEvent0119 differ only in the event id they send.
     */
    fun reportEvent0118() {
        val key1 = KtvRoomHolder.getRoom()?.roomUid.toString()
        val key2 = if (KtvRoomHolder.getRoom()?.roomType == 1) "1" else "2"
        HiidoReporter.reportEvent("7016", "0118", mapOf("key1" to key1, "key2" to key2))
    }

    fun reportEvent0119() {
        val key1 = KtvRoomHolder.getRoom()?.roomUid.toString()
        val key2 = if (KtvRoomHolder.getRoom()?.roomType == 1) "1" else "2"
        HiidoReporter.reportEvent("7016", "0119", mapOf("key1" to key1, "key2" to key2))
    }

    fun reportSourceEvent(source:String) {
        val key1 = KtvRoomHolder.getRoom()?.roomUid.toString()
        val key2 = if (KtvRoomHolder.getRoom()?.roomType == 1) "1" else "2"
        // Same room keys plus the caller's source under key4; key3 is not sent.
        HiidoReporter.reportEvent("7016", "0097", mapOf("key1" to key1, "key2" to key2,"key4" to source))
    }

    fun reportEvent0125() {
        val key1 = KtvRoomHolder.getRoom()?.roomUid.toString()
        val key2 = if (KtvRoomHolder.getRoom()?.roomType == 1) "1" else "2"
        HiidoReporter.reportEvent("7016", "0125", mapOf("key1" to key1, "key2" to key2))
    }

    fun reportEvent0121() {
        val key1 = KtvRoomHolder.getRoom()?.roomUid.toString()
        val key2 = if (KtvRoomHolder.getRoom()?.roomType == 1) "1" else "2"
        HiidoReporter.reportEvent("7016", "0121", mapOf("key1" to key1, "key2" to key2))
    }

    fun reportModeEvent(mode:String) {
        val key1 = KtvRoomHolder.getRoom()?.roomUid.toString()
        val key2 = if (KtvRoomHolder.getRoom()?.roomType == 1) "1" else "2"
        // The mode goes under key3, beside the room keys.
        HiidoReporter.reportEvent("7016", "0120", mapOf("key1" to key1, "key2" to key2,"key3" to mode))
    }
}
