/*
 * Declares a documented source-only marker annotation, so it has no effect at runtime.
 */
package tv.lorvenor.basesdk.kpi.download

@Retention(AnnotationRetention.SOURCE)
@MustBeDocumented
annotation class MvDownloadPartType
