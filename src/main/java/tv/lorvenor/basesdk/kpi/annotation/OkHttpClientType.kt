package tv.lorvenor.basesdk.kpi.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * The type of http client.
 */
@Retention(AnnotationRetention.SOURCE)
@MustBeDocumented
annotation class OkHttpClientType
