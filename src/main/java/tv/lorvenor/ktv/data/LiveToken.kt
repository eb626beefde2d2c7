/*
 * Wraps a status code and message together with a nested token string.
 */
package tv.lorvenor.ktv.data

import android.support.annotation.Keep

@Keep
data class LiveToken(val code: String,
                     val message: String,
                     val data: Data) {

  @Keep
  data class Data(val token: String)

}
