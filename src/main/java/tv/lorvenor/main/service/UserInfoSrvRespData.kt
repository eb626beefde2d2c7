/*
 * Server response body wrapping one UserInfo as its only field.
 */
package tv.lorvenor.main.service

import android.support.annotation.Keep

@Keep
data class UserInfoSrvRespData(val userInfo: UserInfo) : ILorvenorServiceRespData
