/*
 * Pairs a user's info with a mic-request count as a read-only response payload kept from code
 * shrinking.
 */
package tv.lorvenor.main.service

import android.support.annotation.Keep

@Keep
data class UserInfoWithRequestCountSrvRespData(val userInfo: UserInfo, val numOfMicRequest: Int) : ILorvenorServiceRespData
