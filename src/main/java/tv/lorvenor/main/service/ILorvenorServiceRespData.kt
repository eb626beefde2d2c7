package tv.lorvenor.main.service

import android.support.annotation.Keep

/**
 *
 * @Description: KTV服务端和客户端PB契约接口
 */
@Keep
interface ILorvenorServiceRespData
