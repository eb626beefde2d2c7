/*
 * Holds the accompaniment and MV playback timestamps as mutable fields, with value equality over
 * both.
 */
package tv.lorvenor.ktv.data

/**
 * 伴奏播放时间戳
 */
data class CurrentProgress(var audioTime: Long, var mvTime: Long) {

  override fun toString(): String {
    return "CurrentProgress(audioTime=$audioTime, mvTime=$mvTime)"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CurrentProgress) return false

    if (audioTime != other.audioTime) return false
    if (mvTime != other.mvTime) return false

    return true
  }

  override fun hashCode(): Int {
    var result = audioTime.hashCode()
    // Both fields are var, so the hash changes if either is reassigned while the object sits in a
    // hashed collection.
    result = 31 * result + mvTime.hashCode()
    return result
  }
}
