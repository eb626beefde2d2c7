/*
 * Holds an audience response: a code, a message and optional Data that groups audiences into
 * mic-request, mic and normal lists.
 */
package tv.lorvenor.ktv.data

import android.support.annotation.Keep
import tv.lorvenor.homeui.bean.Audience

@Keep
class AudienceList(
        var code: Int = -1,
        var message: String = "",
        var data: AudienceList.Data? = null
) {

    override fun toString(): String {
        // A null data object or a null list prints as "null" rather than throwing.
        return "code : $code, message : $message, " +
                "micRequestAudiences : ${data?.micReqAudiences?.toString()};  " +
                "micAudiences : ${data?.micAudiences?.toString()}; " +
                "normalAudiences : ${data?.normalAudiences?.toString()}"
    }

    @Keep
    class Data(
            var micReqAudiences: MutableList<Audience>? = null,
            var micAudiences: MutableList<Audience>? = null,
            var normalAudiences: MutableList<Audience>? = null
    )
}
