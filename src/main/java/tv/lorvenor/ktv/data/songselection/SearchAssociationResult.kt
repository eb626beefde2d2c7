/*
 * Holds a search-suggestion response whose nested hint keeps singers and MVs in separate lists,
 * each optional and null by default.
 */
package tv.lorvenor.ktv.data.songselection

import android.support.annotation.Keep
import tv.lorvenor.main.bean.MvInfo

/**
 * 搜索联想实体类
 */
@Keep
class SearchAssociationResult(
    var code: Int = -1,
    var message: String = "",
    var data: Data? = null) {

  override fun toString(): String {
    val result = StringBuilder()
    // Each ?: "null" keeps the output readable when data, hints or a list is absent, e.g. "code :
    // 0, message : ok, singers : null, mvs : null".
    result.append("code : ").append(code)
        .append(", message : ").append(message)
        .append(", singers : ").append(data?.hints?.singers?.toString() ?: "null")
        .append(", mvs : ").append(data?.hints?.mvs?.toString() ?: "null")
    return result.toString()
  }

  @Keep
  class Data(var hints: Hint? = null)

  @Keep
  class Hint(
      var singers: List<MvInfo.Singer>? = null,
      var mvs: List<MvInfo>? = null
  )
}
