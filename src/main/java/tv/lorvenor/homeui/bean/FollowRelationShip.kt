/*
 * Response model in which data has no default and cannot be null, while state defaults to -1.
 */
package tv.lorvenor.homeui.bean

import android.support.annotation.Keep

@Keep
data class FollowRelationShip(
  var code: Int =1,
  var message: String ="",
  var data: Data
  ) {
  @Keep
  data class Data(
    var state: Int = -1
  )
}
