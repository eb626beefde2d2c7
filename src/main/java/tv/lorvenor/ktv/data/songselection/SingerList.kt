/*
 * Holds a singer list response: a code that defaults to -1, a message, and optional hots and
 * singers lists.
 */
package tv.lorvenor.ktv.data.songselection

import android.support.annotation.Keep
import tv.lorvenor.main.bean.MvInfo

@Keep
class SingerList(var code: Int = -1, var message: String = "", var data: Data? = null) {

    @Keep
    class Data(var hots: List<MvInfo.Singer>? = null, var singers: List<MvInfo.Singer>? = null)

    override fun toString(): String {
        /**
         * Prints data.singers but not hots, and prints null when data is null.
         */
        return "code : $code, message : $message, list : ${data?.singers}"
    }
}
