package tv.lorvenor.basesdk.kpi.basedatarepository.data

import android.support.annotation.Keep

import tv.lorvenor.main.service.UserInfo

/**
 * 获取用户信息的网络返回结果
 */
@Keep
data class UserInfoData(val userInfo: UserInfo)
