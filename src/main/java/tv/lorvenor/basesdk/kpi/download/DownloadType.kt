/*
 * Declares a documented marker annotation kept only in source, so it is absent at runtime.
 */
package tv.lorvenor.basesdk.kpi.download

@Retention(AnnotationRetention.SOURCE)
@MustBeDocumented
annotation class DownloadType
