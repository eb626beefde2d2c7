/*
 * Describes a download by url and file name; the mutable priority defaults to 5.
 */
package tv.lorvenor.basesdk.kpi.download

data class DownloadInfo(val url: String, val fileName: String, @DownloaderPriority var priority: Int = 5)
