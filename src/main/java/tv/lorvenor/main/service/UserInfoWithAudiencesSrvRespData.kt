/*
 * Holds a kick flag, one user's info and an audience list as a response payload with read-only
 * properties; @Keep stops code shrinking from removing or renaming it.
 */
package tv.lorvenor.main.service

import android.support.annotation.Keep
import tv.lorvenor.homeui.bean.Audience

@Keep
data class UserInfoWithAudiencesSrvRespData(val kick: Boolean,
                                            val userInfo: UserInfo,
                                            val audiences: List<Audience>) : ILorvenorServiceRespData
