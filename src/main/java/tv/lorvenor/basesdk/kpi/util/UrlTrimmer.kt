/*
 * Cuts a URL at its second-to-last slash, or, when no slash lies past index 0, at the first
 * question mark.
 */
package tv.lorvenor.basesdk.kpi.util

internal object UrlTrimmer {

    fun trimUrl(url: String): String {
        val slashIndex = url.lastIndexOf('/')
        var afterTrimmed = url
        if (slashIndex > 0) {
            val lastSlashIndex = url.lastIndexOf('/', slashIndex - 1)
            if (lastSlashIndex > 0) {
                afterTrimmed = url.substring(0, lastSlashIndex)
            }
        } else {
            val questionIndex = url.indexOf('?')
            if (questionIndex > 0) {
                afterTrimmed = url.substring(0, questionIndex)
            }
        }
        return afterTrimmed
    }
}
