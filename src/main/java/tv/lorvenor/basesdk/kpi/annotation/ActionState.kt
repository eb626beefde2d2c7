package tv.lorvenor.basesdk.kpi.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * 状态
 */
@Retention(AnnotationRetention.SOURCE)
@MustBeDocumented
annotation class ActionState
