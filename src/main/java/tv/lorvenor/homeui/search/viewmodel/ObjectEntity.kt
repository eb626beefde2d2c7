/*
 * Envelope with code, message and an untyped Any payload that readers must cast themselves.
 */
package tv.lorvenor.homeui.search.viewmodel

import android.support.annotation.Keep

@Keep
data class ObjectEntity(val code: Int, val message: String, val data: Any)
