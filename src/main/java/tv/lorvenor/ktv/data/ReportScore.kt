/*
 * Carries the integer status code and message of a score report.
 */
package tv.lorvenor.ktv.data

import android.support.annotation.Keep

@Keep
data class ReportScore(val code: Int,
                       val message: String)
