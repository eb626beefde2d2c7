/*
 * Holds an MV list response: a status code, a message and an optional nested list of MvInfo.
 */
package tv.lorvenor.ktv.data.songselection

import android.support.annotation.Keep
import tv.lorvenor.main.bean.MvInfo

/**
 * 获取MV列表
 */
@Keep
class MvList(
    var code: Int = -1,
    var message: String = "",
    var data: Data? = null) {

  /**
   * When data or its list is null, this prints "list : null".
   */
  override fun toString(): String {
    return "code : " + code + ", message : " + message + ", list : " + data?.mvs?.toString()
  }

  @Keep
  class Data(var mvs: List<MvInfo>? = null)

}
