/*
 * Forwards to ProcessUtils.currentProcessName, so it shares that cache and its null result.
 */
package tv.athena.util

object ProcessUtil {
    @JvmStatic
    fun processName(): String? = ProcessUtils.currentProcessName()
}
