/*
 * Records a gift as sender info, receiver info, gift id and amount in a read-only payload that
 * @Keep shields from shrinking.
 */
package tv.lorvenor.main.service

import android.support.annotation.Keep

@Keep
data class UserSendGiftRespData(val userInfoFom: UserInfo,
                                val userInfoTo: UserInfo,
                                val giftId: Int,
                                val giftAmount: Int) : ILorvenorServiceRespData
