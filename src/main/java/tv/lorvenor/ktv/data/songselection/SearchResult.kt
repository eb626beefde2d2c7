/*
 * Holds a search response: a status code, a message and optional data with singer and mv lists
 * plus two match flags. @Keep stops shrinkers from removing or renaming these classes.
 */
package tv.lorvenor.ktv.data.songselection

import android.support.annotation.Keep
import tv.lorvenor.main.bean.MvInfo

@Keep
class SearchResult(var code: Int = -1, var message: String = "", var data: Data? = null) {

    @Keep
    class Data(var singers: List<MvInfo.Singer>? = null, var mvs: List<MvInfo>? = null, var matchSinger: Boolean = false, var matchMv: Boolean = false)

    override fun toString(): String {
        /**
         * Reads data through safe calls, so a null data prints null for all four fields instead of
         * throwing.
         */
        return "code : $code, message : $message, singers : ${data?.singers}, mvs : ${data?.mvs}, matchSinger : ${data?.matchSinger}, matchMv : ${data?.matchMv}"
    }
}
