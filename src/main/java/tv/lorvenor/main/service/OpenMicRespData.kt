/*
 * Service response carrying the audience whose mic opened, the full audience list and the
 * userTrigger flag.
 */
package tv.lorvenor.main.service

import android.support.annotation.Keep
import tv.lorvenor.homeui.bean.Audience

@Keep
data class OpenMicRespData(
    val userTrigger: Boolean,
    val audience: Audience,
    val audiences: List<Audience>
) : ILorvenorServiceRespData
