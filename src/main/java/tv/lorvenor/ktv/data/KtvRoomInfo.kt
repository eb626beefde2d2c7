/*
 * Describes a karaoke room by id, number, name, type, session id and optional owner, and compares
 * and hashes it by all six fields.
 */
package tv.lorvenor.ktv.data

import tv.lorvenor.main.service.UserInfo

/**
 *
 * K歌房间信息
 */
data class KtvRoomInfo(
    // Room ID
    val roomId: Long,
    // 房间号
    val roomNo: String,
    // 房间名字
    val name: String,
    // 房间类型
    @RoomInfoRetention val type: Int,
    // Session ID
    val sessionId: Long,
    val ownerInfo: UserInfo?
) {
  /**
   * An empty companion gives other code a receiver for extension functions called as
   * KtvRoomInfo.name().
   */
  companion object

  /**
   * Source retention drops the marker at compile time, so type still accepts any Int at runtime.
   */
  @Retention(AnnotationRetention.SOURCE)
  @MustBeDocumented
  annotation class RoomInfoRetention

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is KtvRoomInfo) return false

    if (roomId != other.roomId) return false
    if (roomNo != other.roomNo) return false
    if (name != other.name) return false
    if (type != other.type) return false
    if (sessionId != other.sessionId) return false
    if (ownerInfo != other.ownerInfo) return false

    return true
  }

  override fun hashCode(): Int {
    var result = roomId.hashCode()
    result = 31 * result + roomNo.hashCode()
    result = 31 * result + name.hashCode()
    result = 31 * result + type
    result = 31 * result + sessionId.hashCode()
    // A null owner adds 0, so two rooms without owners hash alike when their other fields match.
    result = 31 * result + (ownerInfo?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "KtvRoomInfo(rid=$roomId, roomNo=$roomNo, name=$name, type=$type, sid=$sessionId, ownerInfo=$ownerInfo)"
  }


}
