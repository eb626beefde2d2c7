package tv.lorvenor.main.kpi.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 *
 * @Description: 定义KTV房间内各种状态
 */
@Retention(AnnotationRetention.SOURCE)
annotation class KtvRoomStatus {

}
