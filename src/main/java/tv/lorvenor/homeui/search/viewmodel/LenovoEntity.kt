/*
 * Immutable holder pairing a status code and a last-page flag with a LenovoResult payload.
 */
package tv.lorvenor.homeui.search.viewmodel

import android.support.annotation.Keep

@Keep
data class LenovoEntity(val code: Int,
                        val isLast: Boolean,
                        val data: LenovoResult)
