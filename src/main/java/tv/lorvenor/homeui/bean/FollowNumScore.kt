/*
 * Response model in which every field has a default, so unset counts stay at -1 and data may be
 * null.
 */
package tv.lorvenor.homeui.bean

import android.support.annotation.Keep

/**
 * 关注数、粉丝数返回的数据内容
 */
@Keep
data class FollowNumScore(
  var code: Int = -1,
  var message: String = "",
  var data: Data? = null
  ) {
  @Keep
  data class Data(
    var numOfFollowing: Int = -1, //关注数
    var numOfFollower: Int = -1 //粉丝数
  )
}
