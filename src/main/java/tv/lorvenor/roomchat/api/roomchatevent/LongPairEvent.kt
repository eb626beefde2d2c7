package tv.lorvenor.roomchat.api.roomchatevent

/**
 * 常用event数据模型
 */
class LongPairEvent(val first: Long, val second: Long) : RoomchatEvent
