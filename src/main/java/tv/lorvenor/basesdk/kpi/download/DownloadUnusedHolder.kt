/*
 * Declares a class with no members, state or behavior of its own.
 */
package tv.lorvenor.basesdk.kpi.download

class DownloadUnusedHolder
