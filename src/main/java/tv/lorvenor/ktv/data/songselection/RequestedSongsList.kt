/*
 * Holds a room's requested-songs response: a status code, a message and an optional nested song
 * list.
 */
package tv.lorvenor.ktv.data.songselection

import android.support.annotation.Keep
import tv.lorvenor.main.service.RequestedSong

/**
 * 获取歌房间已点歌曲列表
 */
@Keep
class RequestedSongsList(
    var code: Int = -1,
    var message: String = "",
    var data: Data? = null) {

  /**
   * When data or its list is missing, this prints null and does not fail.
   */
  override fun toString(): String {
    return "code : " + code + ", message : " + message + ", list : " + data?.requestedSongs?.toString()
  }

  @Keep
  class Data(var requestedSongs: List<RequestedSong>? = null)

}
