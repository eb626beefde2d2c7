/*
 * Server response body holding a single integer sing mode value.
 */
package tv.lorvenor.main.service

import android.support.annotation.Keep

@Keep
data class SingModeRespData(val singMode: Int) : ILorvenorServiceRespData
