/*
 * Tags Int values such as DownloadInfo.priority; source retention means nothing checks them at
 * runtime.
 */
package tv.lorvenor.basesdk.kpi.download

@Retention(AnnotationRetention.SOURCE)
@MustBeDocumented
annotation class DownloaderPriority
